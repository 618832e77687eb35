package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * DTO for a single audio asset within an insertions response.
 */
data class InsertionDto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("duration") val duration: Double = 0.0,
    @SerializedName("format") val format: String? = null,
    @SerializedName("hash") val hash: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("size") val size: Long = 0,
    @SerializedName("download_available") val downloadAvailable: Boolean? = null,
    @SerializedName("source") val source: String? = null,
)
