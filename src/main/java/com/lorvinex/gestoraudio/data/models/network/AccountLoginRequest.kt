package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Login da conta: o mesmo texto digitado vai como e-mail ([identifier]) e como [cpf].
 */
data class AccountLoginRequest(
    @SerializedName("identifier")  val identifier: String,
    @SerializedName("cpf")         val cpf: String,
    @SerializedName("password")    val password: String,
    @SerializedName("device_uuid") val deviceUuid: String,
    @SerializedName("device_info") val deviceInfo: String,
)
