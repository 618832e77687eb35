package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Resposta crua (sem envelope) de `POST store/requests`, também lida do corpo de erro: [product]
 * volta com o preço novo no 409 PRICE_CHANGED e [errors] traz os campos recusados no 422.
 */
data class StoreCreateResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("duplicate") val duplicate: Boolean = false,
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("product") val product: StoreProductDto? = null,
    @SerializedName("errors") val errors: Map<String, String>? = null,
    @SerializedName("data") val data: StoreRequestData? = null,
)
