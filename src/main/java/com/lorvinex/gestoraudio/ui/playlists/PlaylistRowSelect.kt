package com.lorvinex.gestoraudio.ui.playlists

import androidx.compose.runtime.State

// Toque numa playlist pai ou num submenu: marca para a rotação no automático, senão escolhe para a troca.
internal class PlaylistRowSelect(
    private val viewModel: PlaylistsViewModel,
    private val row: PlaylistRow,
    private val ui: State<PlaylistsUiState>,
) : () -> Unit {
    override fun invoke() {
        if (ui.value.auto) viewModel.toggleMarked(row.info) else viewModel.select(row.info)
    }
}

/** Um submenu faz o mesmo que a playlist pai. */
internal typealias PlaylistChildSelect = PlaylistRowSelect
