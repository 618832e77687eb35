package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Single insertion item with its enabled state and level settings.
 */
data class InsertionItemDto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("level") val level: String? = null,
    @SerializedName("default_level") val defaultLevel: String? = null,
)
