package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

private class EmailTrimFieldAction(
    private val viewModel: AccountViewModel,
    private val emailState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Same as EmailTrimAction: trimmed value stored, feedback cleared.
        emailState.value = it.trim()
        viewModel.clearState()
    }

}
