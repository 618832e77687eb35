/*
 * Renders the submit area of the account form. While loading is true it shows a 32 dp spinner;
 * otherwise it shows a full-width primary button whose label follows the current mode. The click
 * handler is a SubmitAction built over the same mode and field state holders, so it reads their
 * values when tapped, not when composed.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.ui.activation.DisabledConnect
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Only state holders are kept, and their values are read inside invoke, so Compose recomposes this
 * content when mode, email or password change.
 */
class AccountActionContent(
    private val viewModel: AccountViewModel,
    private val mode: State<AccountViewModel.Mode>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val name: MutableState<String>,
    private val cpf: MutableState<String>,
    private val confirm: MutableState<String>,
    private val accepted: MutableState<Boolean>,
) : @Composable (AnimatedContentScope, Boolean) -> Unit {
        @Composable
        override fun invoke(
            scope: AnimatedContentScope,
            loading: Boolean,
        ) {
            // The spinner replaces the button entirely, so no further submit can be issued while
            // loading is true.
            if (loading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = GP.Green,
                        strokeWidth = 3.dp,
                    )
                }
            } else {
                // The when is an expression with no else branch, so it must cover every Mode value
                // and a new mode would fail to compile until it gets a label here.
                val label = when (mode.value) {
                    AccountViewModel.Mode.LOGIN -> "Entrar"
                    AccountViewModel.Mode.REGISTER -> "Criar conta"
                    AccountViewModel.Mode.FORGOT -> "Enviar link"
                }
                // Enabling rests only on blank checks. With email "a@b" and an empty password, the
                // button is enabled in FORGOT but not in LOGIN or REGISTER. A whitespace-only
                // email disables it in every mode. Name, cpf, confirm and accepted never affect
                // enabling; they only reach the view model through SubmitAction.
                MrcPrimaryButton(
                    text = label,
                    onClick = SubmitAction(
                        viewModel = viewModel,
                        mode = mode,
                        email = email,
                        password = password,
                        name = name,
                        cpf = cpf,
                        confirm = confirm,
                        accepted = accepted,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    // The password is not required to request a reset link.
                    enabled = email.value.isNotBlank() &&
                        (mode.value == AccountViewModel.Mode.FORGOT || password.value.isNotBlank()),
                    disabledColor = DisabledConnect,
                )
            }
        }
    }
