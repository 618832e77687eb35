package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/** Bloco `now_playing` do heartbeat: a faixa atual. */
data class NowPlayingDto(
    @SerializedName("media_id") val mediaId: Long?,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("playing") val playing: Boolean,
    @SerializedName("closed") val closed: Boolean,
)
