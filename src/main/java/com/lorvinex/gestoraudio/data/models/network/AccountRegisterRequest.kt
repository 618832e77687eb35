/*
 * Request body that Gson serializes to register an account, pairing user details with the device's
 * UUID and info.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Only acceptTerms has a default, false, so callers must supply every other field explicitly.
 */
data class AccountRegisterRequest(
    @SerializedName("name")             val name: String,
    @SerializedName("email")            val email: String,
    @SerializedName("password")         val password: String,
    @SerializedName("password_confirm") val passwordConfirm: String,
    @SerializedName("cpf")              val cpf: String,
    @SerializedName("device_uuid")      val deviceUuid: String,
    @SerializedName("device_info")      val deviceInfo: String,
    @SerializedName("accept_terms")     val acceptTerms: Boolean = false
)
