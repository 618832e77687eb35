/*
 * Closed set of five outcomes; only Sent, Invalid and Failed carry a value.
 */
package com.lorvinex.gestoraudio.domain.repository

sealed interface SupportResult {
    data class Sent(val ticketId: String) : SupportResult
    data class Invalid(val message: String) : SupportResult
    data class Failed(val message: String) : SupportResult
    object Uncertain : SupportResult
    object Offline : SupportResult
}
