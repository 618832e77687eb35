package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

// --- Requests ---

data class SyncCompleteRequest(
    @SerializedName("schedule_id") val scheduleId: Long,
    @SerializedName("status") val status: String,
    @SerializedName("files_total") val filesTotal: Int,
    @SerializedName("files_synced") val filesSynced: Int,
    @SerializedName("files_failed") val filesFailed: Int,
    @SerializedName("bytes_total") val bytesTotal: Long,
    @SerializedName("bytes_synced") val bytesSynced: Long,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("completed_at") val completedAt: String
)
