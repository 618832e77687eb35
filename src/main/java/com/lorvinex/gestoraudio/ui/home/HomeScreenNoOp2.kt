package com.lorvinex.gestoraudio.ui.home

/**
 * Private empty callback; invoking it has no effect.
 */
private object HomeScreenNoOp2 : () -> Unit {
    override fun invoke() {}
}
