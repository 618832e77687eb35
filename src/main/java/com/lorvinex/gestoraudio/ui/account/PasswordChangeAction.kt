/*
 * Password-field callback: stores each typed value in passwordState, then calls
 * viewModel.clearState().
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class PasswordChangeAction(
    private val viewModel: AccountViewModel,
    private val passwordState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        passwordState.value = it
        viewModel.clearState()
    }

}
