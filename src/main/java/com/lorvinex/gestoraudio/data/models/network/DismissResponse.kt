/*
 * Gson-mapped reply whose success defaults to false, so a reply lacking that key reads as
 * unsuccessful.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class DismissResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null
)
