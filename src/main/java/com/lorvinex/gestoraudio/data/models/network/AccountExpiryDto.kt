package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Vencimento de um player: [scope] player/client/trial/none, [date] `YYYY-MM-DD`, [label] o
 * rótulo pronto e [state] overdue/soon/today/…
 */
data class AccountExpiryDto(
    @SerializedName("scope") val scope: String = "none",
    @SerializedName("date") val date: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("state") val state: String = "",
)
