/*
 * One log entry: event name, message and status strings, with its details carried in a nested
 * LogMeta.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class LogItemDto(
    @SerializedName("event") val event: String,
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: String,
    @SerializedName("meta") val meta: LogMeta
)
