package com.lorvinex.gestoraudio.ui.store

import com.lorvinex.gestoraudio.core.store.StoreLogic

/** Supplies a fresh idempotency key when confirming a purchase. */
internal data object ConfirmIdempotencyKey : () -> String {
    /**
     * Delegates to StoreLogic on every call; no key is cached here.
     */
    override fun invoke(): String = StoreLogic.newIdempotencyKey()
}
