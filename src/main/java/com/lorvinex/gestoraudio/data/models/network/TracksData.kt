/*
 * Carries a track list with counts, schedule id, version and source. Every field is nullable, so
 * each can be missing.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Each parameter defaults to null, so absent JSON keys leave that field null.
 */
data class TracksData(
    @SerializedName("tracks") val tracks: List<TrackDto>? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("enabled") val enabled: Int? = null,
    @SerializedName("truncated") val truncated: Boolean? = null,
    @SerializedName("min_enabled") val minEnabled: Int? = null,
    @SerializedName("schedule_id") val scheduleId: Long? = null,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("source") val source: String? = null
)
