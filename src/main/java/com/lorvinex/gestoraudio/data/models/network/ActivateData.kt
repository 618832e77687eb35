/*
 * Activation result read by Gson, carrying identifiers, names and optional trial details.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Every field except playerId is nullable, so callers must check each one; a missing player_id
 * reads as 0.
 */
data class ActivateData(
    @SerializedName("player_id") val playerId: Long = 0,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("client_code") val clientCode: String? = null,
    @SerializedName("player_code") val playerCode: String? = null,
    @SerializedName("player_name") val playerName: String? = null,
    @SerializedName("client_name") val clientName: String? = null,
    @SerializedName("trial") val trial: TrialDto? = null,
    @SerializedName("message") val message: String? = null
)
