package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Pedido do período de teste para este aparelho. */
data class StartTrialRequest(
    @SerializedName("os_info") val osInfo: String,
    @SerializedName("device_uuid") val deviceUuid: String,
)
