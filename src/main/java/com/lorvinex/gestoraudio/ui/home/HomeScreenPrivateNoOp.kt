/*
 * Zero-argument callback that does nothing, visible only inside this file.
 */
package com.lorvinex.gestoraudio.ui.home

private object HomeScreenPrivateNoOp : () -> Unit {
    override fun invoke() {}
}
