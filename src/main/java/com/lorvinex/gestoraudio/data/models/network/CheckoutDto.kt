package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Bloco `checkout` da resposta de pedido.
 */
data class CheckoutDto(
    @SerializedName("reference") val reference: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("pix_code") val pixCode: String = "",
    @SerializedName("pix_qr") val pixQr: String? = null,
    @SerializedName("expires_at") val expiresAt: String = "",
    @SerializedName("expires_in") val expiresIn: Int? = null,
)
