package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Resposta crua (sem envelope) de `POST support`: `{ success, message, data: { ticket: { id } } }`. */
data class SupportResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: Data? = null,
) {
    data class Data(
        @SerializedName("ticket") val ticket: Ticket? = null,
    )

    data class Ticket(
        @SerializedName("id") val id: String? = null,
    )
}
