/*
 * Keeps the latest SyncState in one injected singleton. Writers call emit or reset, and readers
 * collect the read-only state, which starts at Idle.
 */
package com.lorvinex.gestoraudio.core.sync

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SyncStateHolder @Inject constructor() {

    private val _state = MutableStateFlow<SyncState>(SyncState.Idle)

    val state: StateFlow<SyncState> = _state.asStateFlow()

    /**
     * StateFlow ignores a value equal to the current one, so repeating an identical state does not
     * notify collectors again.
     */
    fun emit(state: SyncState) {
        _state.value = state
    }

    fun reset() {
        _state.value = SyncState.Idle
    }
}
