package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Payload de ativação: código, informação do sistema e `device_uuid` do aparelho.
 */
data class ActivateRequest(
    @SerializedName("activation_code") val activationCode: String,
    @SerializedName("os_info") val osInfo: String,
    @SerializedName("device_uuid") val deviceUuid: String,
)
