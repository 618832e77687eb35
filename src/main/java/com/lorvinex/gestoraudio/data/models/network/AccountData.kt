package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * `data` das rotas de conta: token da conta (login/cadastro), dados da conta e do cliente e os
 * players do cliente (`account/me`).
 */
data class AccountData(
    @SerializedName("token") val token: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("account") val account: Account? = null,
    @SerializedName("client") val client: Client? = null,
    @SerializedName("players") val players: List<AccountPlayerDto> = emptyList(),
    @SerializedName("trial_available") val trialAvailable: Boolean = false,
) {
    data class Account(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null,
    )

    data class Client(
        @SerializedName("name") val name: String? = null,
    )
}
