/*
 * Gson-mapped schedule payload; every field is nullable and defaults to null, so absent keys stay
 * null.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class ScheduleData(
    @SerializedName("schedule_id") val scheduleId: Long? = null,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("items") val items: List<ScheduleItemDto>? = null
)
