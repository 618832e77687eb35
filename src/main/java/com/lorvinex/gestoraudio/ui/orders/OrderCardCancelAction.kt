package com.lorvinex.gestoraudio.ui.orders

import androidx.compose.runtime.MutableState

/** Cancela a remoção do histórico e fecha o diálogo. */
internal class OrderCardCancelAction(
    private val confirmState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only closes the dialog; the order stays in the history.
     */
    override fun invoke() {
        confirmState.value = false
    }
}
