/*
 * Each call returns a new Compose string state starting empty; callers never share one.
 */
package com.lorvinex.gestoraudio.ui.store

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data object LocutionWizardLojaState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
