/*
 * Request body Gson serializes to send an activation code with the device's OS info and UUID.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class ActivateInAccountRequest(
    @SerializedName("code") val code: String,
    @SerializedName("os_info") val osInfo: String,
    @SerializedName("device_uuid") val deviceUuid: String
)
