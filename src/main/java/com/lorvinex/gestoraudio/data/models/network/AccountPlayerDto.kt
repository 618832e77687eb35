/*
 * Holds one player entry of an account as Gson maps it from JSON, with each property bound to a
 * snake_case key.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and any missing key
 * keeps its default; only expires and playerCode may be null.
 */
data class AccountPlayerDto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("client_id") val clientId: Long = 0,
    @SerializedName("store_name") val storeName: String = "",
    @SerializedName("frozen") val frozen: Boolean = false,
    @SerializedName("expires") val expires: AccountExpiryDto? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("player_code") val playerCode: String? = null,
    @SerializedName("status") val status: String = "",
    @SerializedName("activated") val activated: Boolean = false,
    @SerializedName("to_activate") val toActivate: Boolean = false,
    @SerializedName("is_trial") val isTrial: Boolean = false
)
