package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Um pedido da loja. Gson pode deixar nulos os textos ausentes; o StoreSanitizer troca por "".
 * [createdAt] vem como `yyyy-MM-dd HH:mm:ss`.
 */
data class StoreRequestDto(
    @SerializedName("id") val id: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("category") val category: String = "",
    @SerializedName("unit_price_formatted") val unitPriceFormatted: String = "",
    @SerializedName("total_formatted") val totalFormatted: String = "",
    @SerializedName("total_cents") val totalCents: Long = 0L,
    @SerializedName("status") val status: String = "",
    @SerializedName("status_label") val statusLabel: String = "",
    @SerializedName("payment_state") val paymentState: String = "none",
    @SerializedName("details") val details: Map<String, String>? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
