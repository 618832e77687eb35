/*
 * Keeps the loaded insertion items with the original and current choice maps, keyed by Long; every
 * derived count and save flag is recomputed from them on each read.
 */
package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.InsertionChoice
import com.lorvinex.gestoraudio.core.prefs.InsertionItem
import com.lorvinex.gestoraudio.core.prefs.InsertionSelectionLogic
import com.lorvinex.gestoraudio.ui.tracks.Notice

/**
 * Programación de inserciones: selección original y actual, e intervalo.
 * Los cálculos delegan a [InsertionSelectionLogic].
 */
data class ProgrammingState(
    val loading: Boolean = true,
    val loadError: String? = null,
    val items: List<InsertionItem> = emptyList(),
    val original: Map<Long, InsertionChoice> = emptyMap(),
    val current: Map<Long, InsertionChoice> = emptyMap(),
    val interval: Int = 3,
    val saving: Boolean = false,
    val notice: Notice? = null,
) {
    /**
     * Counts all items, while enabled is taken only from the current map.
     */
    val total: Int get() = items.size
    val enabled: Int get() = InsertionSelectionLogic.enabledCount(current)
    val hasChanges: Boolean get() = InsertionSelectionLogic.hasChanges(original, current)
    /**
     * Forced false while saving, whatever the logic reports about the two maps.
     */
    val canSave: Boolean get() = !saving && InsertionSelectionLogic.canSave(original, current)
}
