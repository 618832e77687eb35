package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * `data` de `GET media?known_hashes[]`: as mídias que o servidor tem e que não estão entre os
 * hashes conhecidos pelo aparelho, no mesmo formato dos itens da agenda.
 */
data class MediaSyncData(
    @SerializedName("media") val media: List<ScheduleItemDto>? = null,
)
