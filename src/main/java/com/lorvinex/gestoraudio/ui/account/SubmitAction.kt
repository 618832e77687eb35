/*
 * Routes a submit to the view model call that matches the current mode. Every field state is read
 * at the moment invoke runs, so the latest typed values are sent.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class SubmitAction(
    private val viewModel: AccountViewModel,
    private val mode: State<AccountViewModel.Mode>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val name: MutableState<String>,
    private val cpf: MutableState<String>,
    private val confirm: MutableState<String>,
    private val accepted: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        when (mode.value) {
            AccountViewModel.Mode.LOGIN -> viewModel.login(email.value, password.value)
            // The fields are passed raw in the order name, email, cpf, password, confirm,
            // accepted. Nothing is checked here before the call.
            AccountViewModel.Mode.REGISTER ->
                viewModel.register(
                    name.value,
                    email.value,
                    cpf.value,
                    password.value,
                    confirm.value,
                    accepted.value,
                )
            // Only the email is sent in this mode; any typed password is ignored.
            AccountViewModel.Mode.FORGOT -> viewModel.forgotPassword(email.value)
        }
    }
}
