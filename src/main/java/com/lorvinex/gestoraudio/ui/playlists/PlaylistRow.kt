package com.lorvinex.gestoraudio.ui.playlists

import com.lorvinex.gestoraudio.core.playlist.PlaylistInfo

/** Linha da lista: a playlist + o que ela é para o dispositivo. */
data class PlaylistRow(
    val info: PlaylistInfo,
    val current: Boolean,
    val pending: Boolean,
)
