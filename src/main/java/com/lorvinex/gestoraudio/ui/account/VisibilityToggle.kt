/*
 * Flips the shared visibility flag on each call, so two calls restore it.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.runtime.MutableState

class VisibilityToggle(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        visible.value = !visible.value
    }
}
