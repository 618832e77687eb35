/*
 * Toggle callback for identifying by CPF: on a real change it sets byCpfState, empties emailState
 * and calls viewModel.clearState().
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class CpfToggleAction(
    private val viewModel: AccountViewModel,
    private val byCpfState: MutableState<Boolean>,
    private val emailState: MutableState<String>,
) : Function1<Boolean, Unit> {
    override operator fun invoke(it: Boolean) {
        // Selecting the option that is already active does nothing, so the typed value is kept.
        if (it != byCpfState.value) {
            byCpfState.value = it
            emailState.value = ""
            viewModel.clearState()
        }
    }

}
