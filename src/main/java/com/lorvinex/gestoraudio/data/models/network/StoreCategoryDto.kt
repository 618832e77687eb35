package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Categoria da loja; os produtos apontam para ela pelo [slug]. */
data class StoreCategoryDto(
    @SerializedName("slug") val slug: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
)
