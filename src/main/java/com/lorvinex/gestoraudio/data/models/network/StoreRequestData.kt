/*
 * Wraps a JSON object that holds one request entry.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * request stays null when that key is absent.
 */
data class StoreRequestData(
    @SerializedName("request") val request: StoreRequestDto? = null,
)
