/*
 * Holds one track entry read from JSON, with each field mapped by its serialized key.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * All fields except id may be null.
 */
data class TrackDto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("enabled") val enabled: Boolean? = null
)
