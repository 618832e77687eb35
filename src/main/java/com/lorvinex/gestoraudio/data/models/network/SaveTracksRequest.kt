/*
 * Gson request body carrying the list of disabled track ids.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class SaveTracksRequest(
    @SerializedName("disabled_ids") val disabledIds: List<Long>
)
