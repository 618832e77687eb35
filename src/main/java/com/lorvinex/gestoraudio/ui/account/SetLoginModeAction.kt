/*
 * Callback that switches the view model to Mode.LOGIN when invoked.
 */
package com.lorvinex.gestoraudio.ui.account

internal class SetLoginModeAction(
    private val viewModel: AccountViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.setMode(AccountViewModel.Mode.LOGIN)
    }

}
