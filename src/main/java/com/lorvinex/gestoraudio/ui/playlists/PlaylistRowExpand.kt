package com.lorvinex.gestoraudio.ui.playlists

import androidx.compose.runtime.MutableState

// Abre ou fecha o submenu de uma playlist pai, guardando a escolha pelo id dela.
internal class PlaylistRowExpand(
    private val row: PlaylistRow,
    private val expanded: Boolean,
    private val choices: MutableState<Map<Long, Boolean>>,
) : () -> Unit {
    override fun invoke() {
        choices.value = choices.value + (row.info.id to !expanded)
    }
}
