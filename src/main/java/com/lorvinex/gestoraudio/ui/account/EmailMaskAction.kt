/*
 * Callback for the field held in emailState: passes each input through Cpf.mask, stores the
 * result, then calls viewModel.clearState().
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class EmailMaskAction(
    private val viewModel: AccountViewModel,
    private val emailState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        val masked = Cpf.mask(it)
        emailState.value = masked
        viewModel.clearState()
    }

}
