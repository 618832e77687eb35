package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Data do checkout: `{ checkout: {...} }`.
 */
data class CheckoutData(
    // Nulo quando a resposta não traz o bloco `checkout`.
    @SerializedName("checkout") val checkout: CheckoutDto? = null,
)
