/*
 * Describes an interval setting: its current value, a custom flag, and min, max and default
 * bounds, each possibly absent.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class IntervalDto(
    @SerializedName("value") val value: Int? = null,
    @SerializedName("custom") val custom: Boolean? = null,
    @SerializedName("min") val min: Int? = null,
    @SerializedName("max") val max: Int? = null,
    @SerializedName("default") val default: Int? = null
)
