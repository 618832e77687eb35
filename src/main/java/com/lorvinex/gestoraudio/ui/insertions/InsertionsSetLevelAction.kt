/*
 * Level callback bound to one entry: each chosen level is forwarded to the view model together
 * with that entry's id.
 */
package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.InsertionLevel
import com.lorvinex.gestoraudio.core.prefs.LibraryEntry

// Action do level chama o ViewModel.
internal class InsertionsSetLevelAction(private val viewModel: InsertionsViewModel, private val entry: LibraryEntry) : (InsertionLevel) -> Unit {
    override fun invoke(level: InsertionLevel) {
        viewModel.setLevel(entry.id, level)
    }
}
