package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Chamado de suporte; [kind] problem/question/other. */
data class SupportRequestBody(
    @SerializedName("kind") val kind: String,
    @SerializedName("message") val message: String,
    @SerializedName("request_id") val requestId: String,
    @SerializedName("contact") val contact: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("device") val device: String,
)
