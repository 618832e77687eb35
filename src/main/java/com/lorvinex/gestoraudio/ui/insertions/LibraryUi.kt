/*
 * Immutable state of the library screen; the derived values below are recomputed from the stored
 * fields on each read, so a copy with new entries, chip or query updates them.
 */
package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.LibraryEntry
import com.lorvinex.gestoraudio.core.prefs.LibraryLogic
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.ui.tracks.Notice

/** Estado único de la pantalla de librería. */
data class LibraryUi(
    val prog: ProgrammingState = ProgrammingState(),
    val entries: List<LibraryEntry> = emptyList(),
    val chip: String = "Todas",
    val query: String = "",
    val liveId: Long? = null,
    val liveName: String? = null,
    val manualBusy: Boolean = false,
    val manualMessage: Notice? = null,
    val closedNow: Boolean = false,
    val confirmFor: LibraryEntry? = null,
    val production: List<StoreRequestDto> = emptyList(),
) {
    /**
     * Chips come from all entries, not from the filtered list.
     */
    val chips: List<String> get() = LibraryLogic.chips(entries)
    val visible: List<LibraryEntry> get() = LibraryLogic.filter(entries, chip, query)
    /**
     * Stays false while reloading over existing entries, e.g. prog.loading true with three entries
     * gives false.
     */
    val loading: Boolean get() = prog.loading && entries.isEmpty()
}
