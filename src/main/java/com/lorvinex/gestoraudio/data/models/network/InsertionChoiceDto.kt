package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Per-device choice for a specific insertion: whether it is enabled and at which level.
 */
data class InsertionChoiceDto(
    @SerializedName("id") val id: Long,
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("level") val level: String
)
