/*
 * Sealed outcomes of a checkout request, where only Ready carries payment data and the failure
 * cases carry a message or nothing.
 */
package com.lorvinex.gestoraudio.domain.repository

sealed interface StoreCheckout {
    /**
     * expiresInSec and pixQr have defaults, so callers may build Ready without them.
     */
    data class Ready(
        val pixCode: String,
        val url: String,
        val expiresAt: String,
        val expiresInSec: Int = 0,
        val pixQr: String = "",
    ) : StoreCheckout
    data class Unavailable(val message: String) : StoreCheckout
    data class Failed(val message: String) : StoreCheckout
    object Offline : StoreCheckout
}
