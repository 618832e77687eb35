package com.lorvinex.gestoraudio.ui.tracks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.prefs.TrackSelectionLogic
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import com.lorvinex.gestoraudio.data.repository.TrackList
import com.lorvinex.gestoraudio.data.repository.TracksLoad
import com.lorvinex.gestoraudio.data.repository.TracksSave
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Local music selection, persisted through the preferences repository.
 *
 * States: loading → offline / failed → ready → saving → confirmation.
 * Saving is disabled when clean and when it would empty the library (the
 * core's minimum rule) — a server rejection is surfaced with its message.
 * Discard snaps back to the baseline; enable-all is one explicit action
 * demanding a save.
 */
@HiltViewModel
class TracksViewModel @Inject constructor(
    private val repo: PreferencesRepository,
    private val settings: SettingsStore,
    private val auth: AuthManager,
) : ViewModel() {

    private val _ui = MutableStateFlow(TracksUiState())
    val ui: StateFlow<TracksUiState> = _ui.asStateFlow()

    val establishment: String? get() = settings.clientName

    /** "Player · <code>" device line (empty when no player code is set). */
    val deviceLine: String
        get() = auth.getPlayerCode()?.takeIf { it.isNotBlank() }?.let { "Player · $it" } ?: ""

    /**
     * Loading starts on creation, and load() can be called again to retry.
     */
    init { load() }

    fun load() {
        // Clears the earlier error and notice. Tracks loaded before stay until a new list arrives.
        _ui.update { it.copy(loading = true, loadError = null, notice = null) }
        viewModelScope.launch {
            when (val r = repo.loadTracks()) {
                is TracksLoad.Success ->
                    _ui.update { it.applyList(r.list).copy(loading = false) }
                TracksLoad.Offline -> _ui.update {
                    it.copy(
                        loading = false,
                        loadError = "Sem conexão com a internet. Conecte o aparelho para " +
                            "escolher as músicas. A rádio continua tocando normalmente.",
                    )
                }
                is TracksLoad.Failed ->
                    _ui.update { it.copy(loading = false, loadError = r.message) }
            }
        }
    }

    /**
     * Baseline and pending selection both take the server's disabled set, so the state becomes
     * clean.
     */
    private fun TracksUiState.applyList(list: TrackList): TracksUiState = copy(
        loadError = null,
        tracks = list.tracks,
        original = list.disabled,
        disabled = list.disabled,
        truncated = list.truncated,
    )

    /** Search query — never changes the selection. */
    fun setQuery(q: String) = _ui.update { it.copy(query = q) }

    /** Toggle one row. The core refuses (no state change) if disabling it
     *  would empty the library — surface that as the minimum notice. */
    fun toggle(id: Long) {
        val s = _ui.value
        // Edits during a save are ignored because a successful save replaces the selection with
        // the server's list.
        if (s.saving) return
        // Computed from a snapshot outside update. The core returns the same set when it refuses
        // the toggle.
        val toggled = TrackSelectionLogic.toggle(s.total, s.disabled, id)
        _ui.update {
            // An unchanged set means the toggle was refused, so the minimum notice is shown
            // instead.
            if (toggled == it.disabled) {
                it.copy(notice = Notice(TrackSelectionLogic.minimumNotice(it.total), error = true))
            } else {
                it.copy(disabled = toggled, notice = null)
            }
        }
    }

    /** Enable every track — one explicit action; still requires a save. */
    fun enableAll() {
        // Same guard as toggle, since a successful save would overwrite this change.
        if (_ui.value.saving) return
        _ui.update { it.copy(disabled = TrackSelectionLogic.enableAll(), notice = null) }
    }

    /** Snap pending changes back to the as-loaded selection. */
    fun discard() = _ui.update { it.copy(disabled = it.original, notice = null) }

    fun dismissNotice() = _ui.update { it.copy(notice = null) }

    fun save() {
        val s = _ui.value
        // canSave includes !saving, so a second tap while saving does nothing.
        if (!s.canSave) return
        _ui.update { it.copy(saving = true, notice = null) }
        viewModelScope.launch {
            // Sends the selection captured before saving was set.
            when (val r = repo.saveTracks(s.disabled)) {
                // The list returned by the server replaces local state.
                is TracksSave.Saved ->
                    _ui.update {
                        // Resetting original as well makes hasChanges false after success.
                        it.applyList(r.list).copy(
                            saving = false,
                            notice = Notice(
                                "Pronto. A sua programação está sendo atualizada, sem interromper a música que está tocando.",
                                error = false,
                            ),
                        )
                    }
                // Nothing was altered — pending changes stay so the save can be retried.
                TracksSave.Offline -> _ui.update {
                    it.copy(
                        saving = false,
                        notice = Notice(
                            "Sem conexão com a internet. Nada foi alterado. Tente de novo " +
                                "quando o aparelho estiver conectado.",
                            error = true,
                        ),
                    )
                }
                is TracksSave.Rejected ->
                    _ui.update { it.copy(saving = false, notice = Notice(r.message, error = true)) }
            }
        }
    }
}
