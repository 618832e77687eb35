/*
 * Parsed selection state, converted by toInfo into the core SelectionInfo model.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName
import com.lorvinex.gestoraudio.core.playlist.SelectionInfo

data class SelectionDto(
    @SerializedName("status") val status: String? = null,
    @SerializedName("playlist_id") val playlistId: Long? = null,
    @SerializedName("schedule_id") val scheduleId: Long? = null,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
) {
    /**
     * A missing status becomes "none" and a missing version becomes 0; the ids and timestamp pass
     * through as possibly null.
     */
    fun toInfo() = SelectionInfo(
        status ?: "none",
        playlistId,
        scheduleId,
        version ?: 0,
        updatedAt,
    )
}
