package com.lorvinex.gestoraudio.core.notify

import com.lorvinex.gestoraudio.core.playlist.PlaylistInfo

/** Escolhe as playlists oferecidas como botões no aviso de troca de playlist. */
object ChangePlaylistButtons {

    /**
     * Até [NotificationCatalog.CHANGE_PLAYLIST_MAX_BUTTONS] playlists tocáveis, sem a
     * de hoje: as preferidas primeiro, as demais na ordem do catálogo.
     */
    fun pick(catalog: List<PlaylistInfo>, todaysPlaylistId: Long?): List<PlaylistInfo> =
        catalog.filter { it.playable && it.id != todaysPlaylistId }
            .sortedByDescending { it.preferred }
            .take(NotificationCatalog.CHANGE_PLAYLIST_MAX_BUTTONS)
}
