/*
 * Gson request body wrapping insertion choices under one "items" array.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class SaveInsertionsRequest(
    @SerializedName("items") val items: List<InsertionChoiceDto>
)
