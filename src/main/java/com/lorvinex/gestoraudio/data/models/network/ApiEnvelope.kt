package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Envelope padrão da API: `{ success, message?, up_to_date?, data }`.
 */
data class ApiEnvelope<T>(
    val success: Boolean = false,
    val message: String? = null,
    @SerializedName("up_to_date") val upToDate: Boolean = false,
    val data: T? = null,
)
