/*
 * Confirmation-field callback: stores each typed value in confirmState, then calls
 * viewModel.clearState() to reset the current state.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class ConfirmChangeAction(
    private val viewModel: AccountViewModel,
    private val confirmState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        confirmState.value = it
        viewModel.clearState()
    }

}
