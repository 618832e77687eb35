package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Request payload for the heartbeat endpoint.
 *
 * - version: app version
 * - storage_total / storage_free: storage figures in bytes
 * - schedule_version: the schedule version the device currently has
 * - device_uuid: optional device identifier
 * - now_playing: optional block describing the item currently playing
 *   (null when nothing is playing).
 */
data class HeartbeatRequest(
    @SerializedName("version")
    val version: String,

    @SerializedName("storage_total")
    val storageTotal: Long,

    @SerializedName("storage_free")
    val storageFree: Long,

    @SerializedName("schedule_version")
    val scheduleVersion: Int,

    @SerializedName("device_uuid")
    val deviceUuid: String? = null,

    @SerializedName("now_playing")
    val nowPlaying: NowPlayingDto? = null
)
