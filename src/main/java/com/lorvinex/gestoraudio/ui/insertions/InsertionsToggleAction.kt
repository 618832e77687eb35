/*
 * Toggle callback bound to one entry. Invoking it passes only the entry's id to the view model's
 * toggle.
 */
package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.LibraryEntry

// Action do toggle chama o ViewModel.
internal class InsertionsToggleAction(private val viewModel: InsertionsViewModel, private val entry: LibraryEntry) : () -> Unit {
    override fun invoke() {
        viewModel.toggle(entry.id)
    }
}
