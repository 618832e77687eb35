package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** `data` de `GET store/requests`. */
data class StoreRequestsData(
    @SerializedName("requests") val requests: List<StoreRequestDto>? = null,
)
