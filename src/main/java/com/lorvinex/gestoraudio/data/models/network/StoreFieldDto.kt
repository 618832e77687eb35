package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys absent from the JSON keep these values.
 */
data class StoreFieldDto(
    @SerializedName("key") val key: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("type") val type: String = "text",
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("max") val max: Int = 500,
)
