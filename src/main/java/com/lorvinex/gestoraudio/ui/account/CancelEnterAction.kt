package com.lorvinex.gestoraudio.ui.account

/** Delega ao VM o cancelamento da entrada. */
internal class CancelEnterAction(
    private val viewModel: MyPlayersViewModel,
) : () -> Unit {
    /**
     * Usable as any () -> Unit callback; holds no state besides the VM.
     */
    override fun invoke() = viewModel.cancelEnter()
}
