/*
 * Name-field callback: writes each typed value into nameState, then calls viewModel.clearState()
 * so the earlier feedback is reset.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class ClearStateOnNameChange(
    private val viewModel: AccountViewModel,
    private val nameState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        nameState.value = it
        viewModel.clearState()
    }

}
