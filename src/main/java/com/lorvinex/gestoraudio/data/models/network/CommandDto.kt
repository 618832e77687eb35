/*
 * Gson-mapped command message holding a command name and an optional integer value.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class CommandDto(
    @SerializedName("cmd") val cmd: String = "",
    @SerializedName("value") val value: Int? = null
)
