package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Pedido do e-mail de troca de senha. */
data class ForgotPasswordRequest(
    @SerializedName("email") val email: String,
)
