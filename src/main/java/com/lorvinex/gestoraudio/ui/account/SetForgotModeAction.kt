/*
 * Callback that switches the view model to Mode.FORGOT when invoked.
 */
package com.lorvinex.gestoraudio.ui.account

internal class SetForgotModeAction(
    private val viewModel: AccountViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.setMode(AccountViewModel.Mode.FORGOT)
    }

}
