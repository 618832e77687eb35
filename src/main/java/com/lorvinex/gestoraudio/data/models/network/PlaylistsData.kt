package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Uma página de `GET playlists`; [total] conta todas as páginas e [selection] é a seleção atual.
 */
data class PlaylistsData(
    @SerializedName("playlists") val playlists: List<PlaylistInfoDto>? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("selection") val selection: SelectionDto? = null,
)
