/*
 * Lock state read from JSON: a locked flag that defaults to false, plus an optional reason, title,
 * message and days overdue.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class LockDto(
    @SerializedName("locked") val locked: Boolean = false,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("days_overdue") val daysOverdue: Int? = null
)
