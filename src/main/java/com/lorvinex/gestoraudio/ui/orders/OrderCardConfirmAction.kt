/*
 * Confirm callback for the history-removal dialog: it hides the dialog through the shared flag
 * first, then passes the request's id to onDismiss.
 */
package com.lorvinex.gestoraudio.ui.orders

import androidx.compose.runtime.MutableState
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

/** Confirma a remoção do histórico e fecha o diálogo. */
internal class OrderCardConfirmAction(
    private val onDismiss: (String) -> Unit,
    private val request: StoreRequestDto,
    private val confirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmState.value = false
        onDismiss(request.id)
    }
}
