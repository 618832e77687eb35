/*
 * Describes one input field that a store product asks the buyer to fill in, read from JSON by
 * Gson.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName
import com.lorvinex.gestoraudio.core.store.StoreLogic

/**
 * Every parameter has a default, so keys missing from the JSON keep these values, and max falls
 * back to StoreLogic.DEFAULT_TEXT_MAX.
 */
data class StoreFieldDto(
    @SerializedName("key") val key: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("type") val type: String = "text",
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("max") val max: Int = StoreLogic.DEFAULT_TEXT_MAX,
)
