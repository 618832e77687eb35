/*
 * Sealed outcomes of submitting a store order: confirmation, validation errors, a changed price,
 * rejection, or connectivity failures.
 */
package com.lorvinex.gestoraudio.domain.repository

import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

sealed interface StoreSubmit {
    data class Confirmed(
        val request: StoreRequestDto,
        val duplicate: Boolean,
        val notice: String?,
    ) : StoreSubmit

    /**
     * errors maps string keys to messages alongside an overall message.
     */
    data class Invalid(val message: String, val errors: Map<String, String>) : StoreSubmit
    /**
     * PriceChanged returns a product value together with its message.
     */
    data class PriceChanged(val product: StoreProductDto, val message: String) : StoreSubmit
    data class Rejected(val code: String, val message: String) : StoreSubmit
    object Offline : StoreSubmit

    /**
     * Uncertain carries no data, like Offline, but is a separate case that an exhaustive when must
     * handle.
     */
    object Uncertain : StoreSubmit
}
