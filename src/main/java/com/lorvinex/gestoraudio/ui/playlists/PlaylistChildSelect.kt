package com.lorvinex.gestoraudio.ui.playlists

import androidx.compose.runtime.State

// Toque num submenu: marca para a rotação no automático, senão escolhe para a troca.
internal class PlaylistChildSelect(
    private val viewModel: PlaylistsViewModel,
    private val child: PlaylistRow,
    private val ui: State<PlaylistsUiState>,
) : () -> Unit {
    override fun invoke() {
        if (ui.value.auto) viewModel.toggleMarked(child.info) else viewModel.select(child.info)
    }
}
