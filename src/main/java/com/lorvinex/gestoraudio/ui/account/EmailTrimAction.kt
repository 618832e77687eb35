package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class EmailTrimAction(
    private val viewModel: AccountViewModel,
    private val emailState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Trimming on every keystroke keeps spaces out at either end.
        emailState.value = it.trim()
        viewModel.clearState()
    }

}
