/*
 * Describes a catalog product read from the network by Gson, with the price as integer cents next
 * to a ready-made display string, quantity bounds, and an optional list of StoreFieldDto inputs.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these defaults, so currency becomes BRL, category becomes other
 * and both quantity bounds become 1. fields is null rather than empty when the key is missing, so
 * callers must check for null.
 */
data class StoreProductDto(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("sku") val sku: String = "",
    @SerializedName("category") val category: String = "other",
    @SerializedName("shop_category") val shopCategory: String = "",
    @SerializedName("featured") val featured: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("price_cents") val priceCents: Long = 0L,
    @SerializedName("price_formatted") val priceFormatted: String = "",
    @SerializedName("currency") val currency: String = "BRL",
    @SerializedName("billing_label") val billingLabel: String = "",
    @SerializedName("recurring") val recurring: Boolean = false,
    @SerializedName("max_seconds") val maxSeconds: Int = 0,
    @SerializedName("min_quantity") val minQuantity: Int = 1,
    @SerializedName("max_quantity") val maxQuantity: Int = 1,
    @SerializedName("fields") val fields: List<StoreFieldDto>? = null,
    @SerializedName("price_token") val priceToken: String = "",
)
