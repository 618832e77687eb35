package com.lorvinex.gestoraudio.ui.store

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide one-shot flag asking the store to open the player purchase
 * wizard. It stays set until consumed.
 */
object StoreIntent {
    /**
     * StateFlow drops equal values, so repeated requests before consume collapse into one
     * emission.
     */
    private val _buyPlayer = MutableStateFlow(false)
    val buyPlayer: StateFlow<Boolean> = _buyPlayer.asStateFlow()

    /** Requests the player purchase wizard. */
    fun requestBuyPlayer() { _buyPlayer.value = true }

    /** The intent was handled; clears the flag so it doesn't re-trigger. */
    fun consume() { _buyPlayer.value = false }
}
