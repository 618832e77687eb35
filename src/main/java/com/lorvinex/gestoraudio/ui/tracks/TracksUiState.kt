package com.lorvinex.gestoraudio.ui.tracks

import com.lorvinex.gestoraudio.core.prefs.TrackItem
import com.lorvinex.gestoraudio.core.prefs.TrackSelectionLogic

data class TracksUiState(
    val loading: Boolean = true,
    val loadError: String? = null,
    val tracks: List<TrackItem> = emptyList(),
    /** The as-loaded disabled set — the baseline the dirty state is measured against. */
    val original: Set<Long> = emptySet(),
    val disabled: Set<Long> = emptySet(),
    val query: String = "",
    val saving: Boolean = false,
    val notice: Notice? = null,
    val truncated: Boolean = false,
) {
    /**
     * Counts every loaded track; the search query never filters this list.
     */
    val total: Int get() = tracks.size

    /** True only when the pending selection differs from the loaded set. */
    val hasChanges: Boolean get() = disabled != original

    /**
     * Blocked while a save is in flight. TrackSelectionLogic.canSave decides the other conditions
     * from total, original and disabled.
     */
    val canSave: Boolean get() = !saving && TrackSelectionLogic.canSave(total, original, disabled)
}
