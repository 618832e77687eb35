package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.LibraryEntry

// Action do botao play chama o ViewModel.
internal class InsertionsAskPlayAction(private val viewModel: InsertionsViewModel, private val entry: LibraryEntry) : () -> Unit {
    /**
     * Passes the whole entry captured at construction, not only its id.
     */
    override fun invoke() {
        viewModel.askPlay(entry)
    }
}
