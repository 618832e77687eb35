package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Banner de cobrança em destaque.
 */
data class BillingBannerDto(
    @SerializedName("kind") val kind: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("button") val button: String = "",
    @SerializedName("action") val action: String = "orders",
    @SerializedName("days") val days: Int = 0,
)
