package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** `data` de `GET preferences`. */
data class PreferencesData(
    @SerializedName("insertion_interval") val insertionInterval: IntervalDto? = null,
)
