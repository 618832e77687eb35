package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Liga/desliga o rodízio; campos nulos não são enviados. */
data class SetRotationRequest(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("interval") val interval: String? = null,
    @SerializedName("playlist_ids") val playlistIds: List<Long>? = null,
)
