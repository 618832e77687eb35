/*
 * Shared zero-argument callback whose invoke does nothing.
 */
package com.lorvinex.gestoraudio.ui.home

internal object HomeScreenNoOp : () -> Unit {
    override fun invoke() {}
}
