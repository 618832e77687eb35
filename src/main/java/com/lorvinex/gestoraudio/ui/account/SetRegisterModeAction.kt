/*
 * Callback that switches the view model to Mode.REGISTER when invoked.
 */
package com.lorvinex.gestoraudio.ui.account

internal class SetRegisterModeAction(
    private val viewModel: AccountViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.setMode(AccountViewModel.Mode.REGISTER)
    }

}
