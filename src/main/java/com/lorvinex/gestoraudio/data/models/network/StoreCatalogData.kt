package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** `data` de `GET store/catalog`. */
data class StoreCatalogData(
    @SerializedName("products") val products: List<StoreProductDto>? = null,
    @SerializedName("categories") val categories: List<StoreCategoryDto>? = null,
)
