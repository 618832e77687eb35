/*
 * Writes the new acceptance flag into the shared state, then calls clearState on the view model.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

class AcceptedChangeHandler(
    private val viewModel: AccountViewModel,
    private val accepted: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        accepted.value = value
        viewModel.clearState()
    }
}
