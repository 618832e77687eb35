/*
 * One scheduled media entry parsed by Gson, with zero or null defaults for absent keys.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson can use the no-arg constructor; if a key and its alternate
 * both appear, the later one wins.
 */
data class ScheduleItemDto(
    @SerializedName("media_id") val mediaId: Long = 0,
    @SerializedName("position") val position: Int = 0,
    @SerializedName("start_time") val startTime: Double = 0.0,
    @SerializedName("duration") val duration: Double = 0.0,
    @SerializedName("type") val type: String? = null,
    // backend uses either `file_hash` or `hash`, same for `file_url` / `url`
    @SerializedName(value = "hash", alternate = ["file_hash"]) val hash: String? = null,
    @SerializedName(value = "url", alternate = ["file_url"]) val url: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("artist") val artist: String? = null,
)
