package com.lorvinex.gestoraudio.domain.repository

/**
 * Removing an order ends in exactly one of these outcomes; Refused and Failed carry the text to
 * show.
 */
sealed interface StoreDismiss {
    object Done : StoreDismiss
    data class Refused(val message: String) : StoreDismiss
    data class Failed(val message: String) : StoreDismiss
    object Offline : StoreDismiss
}
