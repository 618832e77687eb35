package com.lorvinex.gestoraudio.ui.store

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── internals ─────────────────────────────────────────────────────
/** Runs [block] in the view model scope; any failure except cancellation is reported via `fail`. */
internal fun StoreViewModel.safeLaunch(
    action: String,
    block: suspend CoroutineScope.() -> Unit,
) {
    viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of being reported.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable, errors included, goes to fail.
            fail(action, e)
        }
    }
}
