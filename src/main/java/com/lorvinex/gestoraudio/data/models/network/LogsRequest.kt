package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Lote de eventos enviado por `POST logs`: `{"logs": [...]}`. */
data class LogsRequest(
    @SerializedName("logs") val logs: List<LogItemDto>,
)
