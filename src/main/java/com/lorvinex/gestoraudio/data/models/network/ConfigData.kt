/*
 * Gson-mapped configuration payload for a player, mapping each snake_case JSON key onto a nullable
 * property so that keys absent from the response stay null.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName
import com.lorvinex.gestoraudio.core.schedule.OperatingHoursConfig

/**
 * Every parameter has a default, so Kotlin provides a no-argument constructor that Gson can use,
 * keeping those defaults for missing keys. The audioSettings property is typed Any, so Gson fills
 * it with a generic structure such as a map, list, number or string rather than a dedicated class.
 */
data class ConfigData(
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("player_code") val playerCode: String? = null,
    @SerializedName("player_name") val playerName: String? = null,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("schedule_id") val scheduleId: Long? = null,
    @SerializedName("schedule_version") val scheduleVersion: Int? = null,
    @SerializedName("heartbeat_interval") val heartbeatInterval: Int? = null,
    @SerializedName("pause_mode") val pauseMode: String? = null,
    @SerializedName("client_code") val clientCode: String? = null,
    @SerializedName("client_name") val clientName: String? = null,
    @SerializedName("operating_hours") val operatingHours: OperatingHoursConfig? = null,
    @SerializedName("playlist") val playlist: PlaylistInfoDto? = null,
    @SerializedName("audio_settings") val audioSettings: Any? = null,
    @SerializedName("playlist_selection") val playlistSelection: SelectionDto? = null
)
