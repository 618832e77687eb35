/*
 * Details attached to a log entry under snake_case keys. The UTC play time string is required. The
 * media id, phase, session, reason, duration in milliseconds, local and offline flags and source
 * may each be null.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class LogMeta(
    @SerializedName("media_id") val mediaId: Long?,
    @SerializedName("played_at_utc") val playedAtUtc: String,
    @SerializedName("phase") val phase: String? = null,
    @SerializedName("session") val session: String? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null,
    @SerializedName("local") val local: Boolean? = null,
    @SerializedName("offline") val offline: Boolean? = null,
    @SerializedName("source") val source: String? = null
)
