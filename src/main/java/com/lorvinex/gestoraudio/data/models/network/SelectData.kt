/*
 * Gson-parsed result of a selection call, flagging change or replay and carrying the resulting
 * selection.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class SelectData(
    @SerializedName("changed") val changed: Boolean? = null,
    @SerializedName("replayed") val replayed: Boolean? = null,
    @SerializedName("selection") val selection: SelectionDto? = null,
)
