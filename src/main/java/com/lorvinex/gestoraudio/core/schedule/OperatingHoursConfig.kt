package com.lorvinex.gestoraudio.core.schedule

import com.google.gson.annotations.SerializedName

/**
 * Horário de funcionamento. enabled=false ⇒ sempre aberto.
 */
data class OperatingHoursConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("start") val start: String = "00:00",
    @SerializedName("end") val end: String = "23:59",
    @SerializedName("days") val days: List<Int> = (1..7).toList(),
    @SerializedName("timezone") val timezone: String = "",
)
