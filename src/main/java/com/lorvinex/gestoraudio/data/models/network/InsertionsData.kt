/*
 * Holds the parsed insertions payload: an optional list of insertion items together with its
 * total, enabled value and interval, each possibly absent.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class InsertionsData(
    @SerializedName("items") val items: List<InsertionItemDto>? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("enabled") val enabled: Int? = null,
    @SerializedName("interval") val interval: Int? = null
)
