/*
 * Merges a local sync flag, a local info-panel flag and the stored last-sync time into one footer
 * state stream. syncNow sets the flag, calls WorkScheduler, then holds the flag for 1.5 s before
 * clearing it, while toggleInfo and collapseInfo flip the panel flag.
 */
package com.lorvinex.gestoraudio.ui.footer

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FooterViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsStore,
    private val authManager: AuthManager,
) : ViewModel() {

    data class FooterUiState(
        val clientName: String = "",
        val playerId: Long = 0L,
        val lastSyncAt: Long = 0L,
        val isSyncing: Boolean = false,
        val infoExpanded: Boolean = false,
    )

    private val _syncing = MutableStateFlow(false)
    private val _infoExpanded = MutableStateFlow(false)

    /**
     * clientName and playerId are read only when one of the three flows emits, so a change to them
     * alone appears on the next emission; the initial value reads settings directly so collectors
     * get data before combine first emits.
     */
    val uiState: StateFlow<FooterUiState> = combine(
        _syncing,
        _infoExpanded,
        settings.lastSyncAt,
    ) { syncing, infoExpanded, lastSync ->
        FooterUiState(
            clientName = settings.clientName,
            playerId = authManager.playerId,
            lastSyncAt = lastSync,
            isSyncing = syncing,
            infoExpanded = infoExpanded,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        FooterUiState(
            clientName = settings.clientName,
            playerId = authManager.playerId,
            lastSyncAt = settings.lastSyncAt.value,
        ),
    )

    fun syncNow() {
        // Returns early while a sync is marked as running, so repeated taps do not start another
        // run.
        if (_syncing.value) return
        viewModelScope.launch {
            _syncing.update { true }
            try {
                WorkScheduler.syncNow(context)
            } finally {
                // Runs after either a normal return or an exception from WorkScheduler.syncNow, so
                // the flag stays set for the call's duration plus 1.5 s.
                delay(1500) // keep the syncing flag set for at least 1.5 s
                _syncing.update { false }
            }
        }
    }

    fun toggleInfo() {
        _infoExpanded.update { !it }
    }

    fun collapseInfo() {
        _infoExpanded.update { false }
    }
}
