/*
 * Click callback that starts activation with the current code. It does nothing while busy or when
 * the code is blank, and busy is fixed when the object is built.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.runtime.MutableState

internal class ConnectClickHandler(
    private val busy: Boolean,
    private val viewModel: ActivationViewModel,
    private val code: MutableState<String>,
): () -> Unit {
    override fun invoke() { if (!busy && code.value.isNotBlank()) viewModel.activate(code.value) }
}
