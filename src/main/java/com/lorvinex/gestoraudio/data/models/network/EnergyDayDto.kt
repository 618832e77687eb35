/*
 * Gson-mapped entry for one day: day defaults to 0, while name, level and label stay null when
 * absent.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class EnergyDayDto(
    @SerializedName("day") val day: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("level") val level: Int? = null,
    @SerializedName("label") val label: String? = null
)
