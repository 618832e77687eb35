/*
 * Holds trial status from JSON: active defaults to false and secondsLeft to zero.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class TrialDto(
    @SerializedName("active") val active: Boolean = false,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("seconds_left") val secondsLeft: Long = 0
)
