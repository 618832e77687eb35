/*
 * Gson request body naming the playlist to select, a base version and a request id; none nullable.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class SelectRequest(
    @SerializedName("playlist_id") val playlistId: Long,
    @SerializedName("base_version") val baseVersion: Int,
    @SerializedName("request_id") val requestId: String,
)
