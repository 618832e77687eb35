/*
 * Ends a DisposableEffect by removing its observer from the owner's lifecycle, so no events arrive
 * after the effect leaves composition.
 */
package com.lorvinex.gestoraudio.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class BluetoothObserverDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
