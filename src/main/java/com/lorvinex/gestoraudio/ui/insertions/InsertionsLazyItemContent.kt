/*
 * Builds one lazy-list row. It fetches the entry by index, reads the current UI state and passes a
 * LibraryCard the entry, flags and three actions bound to the view model and that entry.
 */
package com.lorvinex.gestoraudio.ui.insertions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lorvinex.gestoraudio.core.prefs.LibraryEntry

class InsertionsLazyItemContent(private val items: kotlin.collections.List<LibraryEntry>, private val uiState: State<LibraryUi>, private val viewModel: InsertionsViewModel) {
    // `scope` faz parte da assinatura do conteudo de items(); nao e usado aqui.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        // Reading value here ties the row to the state, so the row recomposes when the state
        // changes.
        val state = uiState.value
        val choice = state.prog.current[e.id]
        LibraryCard(
            e,
            choice,
            state.liveId == e.id,
            e.manual && e.manualPlayable && !state.manualBusy && !state.closedNow,
            when {
                // Order matters: an unplayable manual entry shows the file message even when the
                // store is closed, and non-manual entries get null.
                e.manual && !e.manualPlayable -> "Arquivo indisponível"
                e.manual && state.closedNow   -> "Loja fechada"
                else -> null
            },
            state.prog.saving,
            InsertionsAskPlayAction(viewModel, e),
            InsertionsToggleAction(viewModel, e),
            InsertionsSetLevelAction(viewModel, e),
        )
    }
}
