package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Novo intervalo entre inserções (1..10). */
data class SetIntervalRequest(
    @SerializedName("value") val value: Int,
)
