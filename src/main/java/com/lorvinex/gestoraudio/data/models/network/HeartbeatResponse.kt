package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Heartbeat server response. `commands` carries zero or more commands to execute;
 * `lock`, `trial` and `banner` carry optional account state blocks.
 */
data class HeartbeatResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("commands") val commands: List<CommandDto>? = null,
    @SerializedName("lock") val lock: LockDto? = null,
    @SerializedName("trial") val trial: TrialDto? = null,
    @SerializedName("banner") val banner: BillingBannerDto? = null,
)
