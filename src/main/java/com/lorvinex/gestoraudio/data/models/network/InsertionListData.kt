package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * `data` block of an insertions response holding the `items` list.
 */
data class InsertionListData(
    @SerializedName("items") val items: List<InsertionDto>? = null
)
