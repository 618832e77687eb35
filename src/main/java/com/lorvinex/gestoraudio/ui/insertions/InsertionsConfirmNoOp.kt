/*
 * Shared zero-argument callback whose invoke does nothing.
 */
package com.lorvinex.gestoraudio.ui.insertions

internal object InsertionsConfirmNoOp : () -> Unit {
    override fun invoke() {}
}
