package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.ui.platform.UriHandler

/**
 * Opens the signup page: prefers the caller-supplied [onCreateAccount] hook, otherwise opens
 * [ActivationViewModel.signupUrl] through [uriHandler]; failures to open are ignored.
 */
internal class SignupAction(
    private val onCreateAccount: (() -> Unit)?,
    private val uriHandler: UriHandler,
    private val viewModel: ActivationViewModel,
) : () -> Unit {
    override fun invoke() {
        // A supplied hook replaces the link entirely; otherwise any exception from opening the URL
        // is swallowed and the screen stays unchanged.
        if (onCreateAccount != null) {
            onCreateAccount()
        } else {
            try {
                uriHandler.openUri(viewModel.signupUrl)
            } catch (e: Exception) {
                /* unable to open the link — ignore */
            }
        }
    }
}
