package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Body do claim de conta, com o `account_token` recebido.
 */
data class ClaimAccountBody(
    @SerializedName("account_token") val accountToken: String,
)
