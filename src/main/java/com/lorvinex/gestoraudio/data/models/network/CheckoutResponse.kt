package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * DTO envelope da resposta de checkout.
 */
data class CheckoutResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: CheckoutData? = null,
)
