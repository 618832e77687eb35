package com.lorvinex.gestoraudio.ui.footer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Local UI state for the footer component.
 * Holds the info-panel expansion flag.
 */
class FooterState {
    /** True while the info panel is visible above the footer bar. */
    var infoExpanded by mutableStateOf(false)

    /**
     * Plain Compose state, separate from FooterViewModel's own info flag; toggling here never
     * changes that flow.
     */
    fun toggleInfo()   { infoExpanded = !infoExpanded }
    fun collapseInfo() { infoExpanded = false }
}
