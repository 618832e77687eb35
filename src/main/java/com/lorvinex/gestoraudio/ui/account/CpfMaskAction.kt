/*
 * CPF-field callback: passes each input through Cpf.mask, stores the result in cpfState, then
 * calls viewModel.clearState().
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

internal class CpfMaskAction(
    private val viewModel: AccountViewModel,
    private val cpfState: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        val masked = Cpf.mask(it)
        cpfState.value = masked
        viewModel.clearState()
    }

}
