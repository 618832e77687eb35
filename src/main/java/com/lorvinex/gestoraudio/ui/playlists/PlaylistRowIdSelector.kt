package com.lorvinex.gestoraudio.ui.playlists

// Selector del id de una fila, usado al agrupar las playlists.
internal object PlaylistRowIdSelector : (PlaylistRow) -> Long {
    /**
     * Returns the row's own id; every row has one.
     */
    override fun invoke(it: PlaylistRow): Long = it.info.id
}
