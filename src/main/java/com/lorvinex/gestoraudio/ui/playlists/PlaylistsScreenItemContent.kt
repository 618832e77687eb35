/*
 * Renders one entry of the grouped playlist list: a parent row and, when expanded, indented rows
 * for its children. The UI state and the per-parent expansion choices are read through delegates
 * during composition. In auto mode rows show checkboxes tied to the marked set; otherwise only the
 * row matching selectedId is on. Click and expand actions are separate callable objects built from
 * the row and the delegates.
 */
package com.lorvinex.gestoraudio.ui.playlists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp

import com.lorvinex.gestoraudio.core.playlist.PlaylistGroup
import com.lorvinex.gestoraudio.core.playlist.PlaylistGrouping
import com.lorvinex.gestoraudio.core.playlist.PlaylistScreenLogic

/**
 * Contenido de cada fila de la lista de playlists: la playlist padre y, si está expandida,
 * sus submenús debajo.
 */
internal class PlaylistsScreenItemContent(
    private val items: List<PlaylistGroup<PlaylistRow>>,
    private val uiDelegate: State<PlaylistsUiState>,
    private val choicesDelegate: MutableState<Map<Long, Boolean>>,
    private val viewModel: PlaylistsViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items.
        val group = items[index]
        val ui by uiDelegate
        val choices by choicesDelegate
        // Un submenú está activo si es el actual, el seleccionado o uno marcado; eso, junto con la
        // elección guardada del usuario, decide si la fila padre se muestra expandida.
        val parentActive = group.children.any {
            // Because && binds tighter than ||, a child counts as active if it is current, or is
            // the selectedId in manual mode, or is in marked in auto mode.
            it.current || !ui.auto && ui.selectedId == it.info.id || ui.auto && ui.marked.contains(it.info.id)
        }
        // The lookup yields null for a parent with no stored choice, and isExpanded then gets only
        // parentActive to go on.
        val expanded = PlaylistGrouping.isExpanded(choices[group.parent.info.id], parentActive)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val p = group.parent
            // With three children the line gains " · 3 submenus", with one " · 1 submenu"; with
            // none, nothing is added and expandable is null.
            PlaylistItem(
                name = p.info.name,
                line = PlaylistScreenLogic.trackLine(p.info.trackCount, p.info.playable) +
                    if (group.children.isEmpty()) "" else " · ${if (group.children.size == 1) "1 submenu" else "${group.children.size} submenus"}",
                on = if (ui.auto) ui.marked.contains(p.info.id) else ui.selectedId == p.info.id,
                checkbox = ui.auto,
                playing = p.current,
                enabled = !ui.busy,
                expandable = if (group.children.isNotEmpty()) expanded else null,
                onToggleExpand = PlaylistRowExpand(p, expanded, choicesDelegate),
                onClick = PlaylistRowSelect(viewModel, p, uiDelegate),
            )
            // Children get indent and PlaylistChildSelect but no expand handler.
            if (expanded) group.children.forEach { c ->
                PlaylistItem(
                    name = c.info.name,
                    line = PlaylistScreenLogic.trackLine(c.info.trackCount, c.info.playable),
                    on = if (ui.auto) ui.marked.contains(c.info.id) else ui.selectedId == c.info.id,
                    checkbox = ui.auto,
                    playing = c.current,
                    enabled = !ui.busy,
                    indent = true,
                    onClick = PlaylistChildSelect(viewModel, c, uiDelegate),
                )
            }
        }
    }
}
