package com.lorvinex.gestoraudio.ui.playlists

// Selector del id del padre de una fila, usado al agrupar las playlists.
internal object PlaylistRowParentIdSelector : (PlaylistRow) -> Long? {
    /**
     * Returns the parent id, which may be null, hence the nullable result.
     */
    override fun invoke(it: PlaylistRow): Long? = it.info.parentId
}
