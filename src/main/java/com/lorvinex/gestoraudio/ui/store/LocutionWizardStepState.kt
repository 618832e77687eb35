package com.lorvinex.gestoraudio.ui.store

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** The wizard step index, starting at the first step. */
internal data object LocutionWizardStepState : () -> MutableIntState {
    /**
     * Each call yields a new counter, so wizards never share progress.
     */
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
