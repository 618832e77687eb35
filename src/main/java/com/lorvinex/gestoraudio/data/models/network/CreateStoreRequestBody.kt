/*
 * Gson-serialized request body under snake_case keys; all five fields are required non-null
 * constructor parameters without defaults.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class CreateStoreRequestBody(
    @SerializedName("idempotency_key") val idempotencyKey: String,
    @SerializedName("product_id") val productId: Long,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("price_token") val priceToken: String,
    @SerializedName("details") val details: Map<String, String>
)
