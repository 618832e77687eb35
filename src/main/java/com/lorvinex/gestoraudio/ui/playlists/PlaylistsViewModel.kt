package com.lorvinex.gestoraudio.ui.playlists

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.notify.NotifyCoordinator
import com.lorvinex.gestoraudio.core.notify.NotifyStore
import com.lorvinex.gestoraudio.core.playlist.ApplyScope
import com.lorvinex.gestoraudio.core.playlist.FailureKind
import com.lorvinex.gestoraudio.core.playlist.PlaylistInfo
import com.lorvinex.gestoraudio.core.playlist.PlaylistScreenLogic
import com.lorvinex.gestoraudio.core.playlist.PlaylistSnapshot
import com.lorvinex.gestoraudio.core.playlist.PlaylistStateResolver
import com.lorvinex.gestoraudio.core.playlist.RefreshResult
import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import com.lorvinex.gestoraudio.data.repository.RotationLoad
import com.lorvinex.gestoraudio.data.repository.RotationSet
import com.lorvinex.gestoraudio.data.repository.RotationState
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Estado do ecrã de playlists: combina o snapshot do repositório, a última sincronização,
 * a edição local em curso e o aviso do repositório.
 */
@HiltViewModel
class PlaylistsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PlaylistRepository,
    private val settings: SettingsStore,
    private val prefs: PreferencesRepository,
    private val notifyCoordinator: NotifyCoordinator,
    private val notifyStore: NotifyStore
) : ViewModel() {

    /** Estado local do ecrã, incluindo a edição ainda por confirmar. */
    private data class Local(
        val loading: Boolean = true,
        val auto: Boolean = false,
        /** Regra automática carregada ou guardada por último. `null` até haver uma. */
        val rotation: RotationState? = null,
        val interval: String = "day",
        val marked: Set<Long> = emptySet(),
        val selectedId: Long? = null,
        val scope: ApplyScope = ApplyScope.TODAY,
        val busy: Boolean = false,
        val manualDone: Boolean = false,
        val autoSaved: Boolean = false,
        val error: Banner? = null
    )

    private val local = MutableStateFlow(Local())

    /**
     * lastSyncAt is only a trigger: build reads settings.scheduleId and loadedPlaylistId directly,
     * so each sync must force a rebuild. Eagerly keeps uiState.value current for confirm() even
     * with no collector.
     */
    val uiState: StateFlow<PlaylistsUiState> = combine(
        repository.snapshot,
        settings.lastSyncAt,
        local,
        repository.notice
    ) { snap, _, l, notice ->
        build(snap, l, notice)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, PlaylistsUiState())

    init {
        repository.bind()
        refresh()
        loadRotation()
    }

    private fun build(
        snap: PlaylistSnapshot,
        l: Local,
        notice: String?
    ): PlaylistsUiState {
        val loadedSchedule = settings.scheduleId
        val rows = snap.catalog.map { info ->
            val st = PlaylistStateResolver.itemState(
                info.id,
                snap.confirmed,
                snap.pending,
                loadedSchedule
            )
            PlaylistRow(info = info, current = st.confirmed, pending = st.pending)
        }
        val confirmedId = rows.firstOrNull { it.current }?.info?.id
        // A playlist carregada localmente, se existir no catálogo, prevalece sobre a confirmada;
        // a confirmada passa então a aparecer como pendente.
        val loadedPlaylistId = settings.loadedPlaylistId.takeIf { loadedId ->
            loadedId > 0L && snap.catalog.any { it.id == loadedId }
        }
        val effectiveCurrentId = loadedPlaylistId ?: confirmedId
        // With confirmed 3 and loaded 5, row 5 is current and row 3 is pending. Without a valid
        // loaded id, the confirmed row stays current and no extra pending row appears.
        val rowsWithEffective = rows.map { row ->
            row.copy(
                current = effectiveCurrentId != null && row.info.id == effectiveCurrentId,
                pending = row.pending || (confirmedId != null && confirmedId != effectiveCurrentId && row.info.id == confirmedId)
            )
        }

        // Há alterações à regra automática que ainda não foram guardadas?
        val rot = l.rotation
        // True when no rule is loaded, the rule is disabled, or the interval or marks differ. With
        // an enabled rule of "day" and ids [3, 5], marks {5, 3} give false and marking 7 gives
        // true.
        val autoChanged = !(rot != null &&
            rot.enabled &&
            rot.interval == l.interval &&
            rot.playlistIds.toSet() == l.marked)

        val intervals = rot?.intervals?.takeIf { it.isNotEmpty() } ?: PlaylistScreenLogic.DEFAULT_INTERVALS
        // Só ficam marcadas as playlists que ainda existem no catálogo.
        val rotMarked = l.marked.filter { id -> rowsWithEffective.any { it.info.id == id } }.toSet()

        return PlaylistsUiState(
            l.loading,
            snap.catalogAtMs > 0L,
            rowsWithEffective,
            effectiveCurrentId,
            l.auto,
            rot != null,
            intervals,
            l.interval,
            rotMarked,
            if (l.selectedId != null) l.selectedId else effectiveCurrentId,
            l.scope,
            l.busy,
            l.manualDone,
            l.autoSaved,
            autoChanged,
            l.error ?: notice?.let { Banner(it, true) }
        )
    }

    /** Recarrega o catálogo e mostra o resultado como aviso. */
    fun refresh() {
        viewModelScope.launch {
            local.update { it.copy(loading = true) }
            val r = repository.refresh()
            local.update {
                it.copy(
                    loading = false,
                    error = when {
                        r == RefreshResult.Offline ->
                            Banner("Sem conexão. Mostrando a última lista sincronizada.", false)
                        // Offline keeps the cached catalog and shows a non-error banner. Success
                        // leaves any existing banner in place.
                        r is RefreshResult.Failed -> Banner(r.message, true)
                        else -> it.error
                    }
                )
            }
        }
    }

    /** Lê a regra automática guardada e, se a leitura correr bem, adota-a como estado local. */
    private fun loadRotation() {
        viewModelScope.launch {
            (prefs.loadRotation() as? RotationLoad.Success)?.let { s ->
                applyRotation(s.state)
            }
        }
    }

    private fun applyRotation(s: RotationState) {
        local.update {
            it.copy(
                auto = s.enabled,
                rotation = s,
                interval = s.interval,
                marked = s.playlistIds.toSet(),
            )
        }
    }

    /** Selecionar só marca a escolha; aplicar fica para `confirm`. Limpa o aviso e o resultado anterior. */
    fun select(info: PlaylistInfo) {
        // Selection changes are ignored while a save or apply runs.
        if (local.value.busy) return
        // Unplayable playlists are refused with a banner and the selection stays unchanged.
        if (!info.playable) {
            local.update { it.copy(error = Banner("Esta playlist ainda não tem músicas prontas.", true)) }
            return
        }
        // The repository notice is cleared too, otherwise it would reappear once error is null.
        repository.clearNotice()
        local.update { it.copy(selectedId = info.id, manualDone = false, error = null) }
    }

    fun setScope(scope: ApplyScope) {
        local.update { it.copy(scope = scope, manualDone = false, error = null) }
    }

    /**
     * Alterna o modo automático.
     *  - Ligar só muda a edição local; a regra é guardada em `confirm`.
     *  - Desligar uma regra ativa desativa-a logo no servidor; se não estiver ativa, só muda o modo local.
     */
    fun toggleAuto() {
        val l = local.value
        // Without a loaded rule, auto mode cannot be toggled, so a failed loadRotation leaves it
        // off.
        if (l.busy || l.rotation == null) return

        if (!l.auto) {
            local.update { it.copy(auto = true, autoSaved = false, error = null) }
            return
        }

        if (l.rotation.enabled) {
            // busy is set before launching, so the busy guards block repeated taps while the
            // request runs.
            local.update { it.copy(busy = true, error = null) }
            viewModelScope.launch {
                when (val r = prefs.setRotation(false)) {
                    is RotationSet.Saved -> {
                        // applyRotation copies enabled into auto, and the next line forces auto
                        // off in any case.
                        applyRotation(r.state)
                        local.update { it.copy(auto = false, busy = false) }
                    }
                    RotationSet.Offline ->
                        local.update { it.copy(busy = false, error = Banner("Sem conexão com a internet. Nada foi alterado.", true)) }
                    is RotationSet.Rejected ->
                        local.update { it.copy(busy = false, error = Banner(r.message, true)) }
                }
            }
        } else {
            local.update { it.copy(auto = false, error = null) }
        }
    }

    fun setInterval(key: String) {
        // Ignored while a save runs, whose answer would overwrite the interval.
        if (local.value.busy) return
        local.update { it.copy(interval = key, autoSaved = false, error = null) }
    }

    /** Marca ou desmarca uma playlist para a rotação. */
    fun toggleMarked(info: PlaylistInfo) {
        if (local.value.busy) return
        if (!info.playable) {
            local.update { it.copy(error = Banner("Esta playlist ainda não tem músicas prontas.", true)) }
            return
        }
        local.update {
            val next = if (info.id in it.marked) it.marked - info.id else it.marked + info.id
            it.copy(marked = next, autoSaved = false, error = null)
        }
    }

    /** O botão único. Em automático persiste a regra; em manual entrega a seleção. */
    fun confirm() {
        // Reads the combined state because buttonEnabled and the filtered marks exist only there.
        val s = uiState.value
        if (!s.buttonEnabled) return
        if (s.auto) saveRotation(s) else applyManual(s)
    }

    /** Guarda as playlists marcadas, pela ordem das linhas do catálogo. */
    private fun saveRotation(s: PlaylistsUiState) {
        local.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            // The saved order follows catalog rows, not marking order. Rows [9, 3, 5] with marked
            // {5, 9} give [9, 5].
            val ids = s.rows.map { it.info.id }.filter { it in s.marked }
            when (val r = prefs.setRotation(true, s.interval, ids)) {
                is RotationSet.Saved ->
                    applyRotation(r.state).also {
                        // autoSaved is set after applyRotation, so the fresh rule and the saved
                        // flag land together.
                        local.update { it.copy(busy = false, autoSaved = true) }
                    }
                RotationSet.Offline ->
                    local.update { it.copy(busy = false, error = Banner("Sem conexão com a internet. Nada foi alterado.", true)) }
                is RotationSet.Rejected ->
                    local.update { it.copy(busy = false, error = Banner(r.message, true)) }
            }
        }
    }

    /**
     * “Hoje” passa pelo coordenador de notificações; os outros âmbitos selecionam no repositório
     * e, se não forem rejeitados, limpam a exceção guardada.
     */
    private fun applyManual(s: PlaylistsUiState) {
        // Without a selection there is nothing to apply, and busy is never set.
        val id = s.selectedId ?: return
        local.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            val outcome = when (s.scope) {
                ApplyScope.TODAY -> {
                    val saved = notifyCoordinator.changePlaylistForToday(id)
                    if (saved) {
                        // A successful change for today is shown as Pending.
                        SelectResult.Pending
                    } else {
                        SelectResult.Rejected(
                            kind = FailureKind.UNAVAILABLE,
                            message = "Não foi possível trocar a playlist agora. Tente de novo."
                        )
                    }
                }
                else -> repository.select(id).also { result ->
                    if (result !is SelectResult.Rejected) {
                        // A successful selection for other scopes clears the saved override for
                        // today.
                        notifyStore.savePlaylistOverride(null)
                    }
                }
            }
            when (outcome) {
                is SelectResult.Rejected ->
                    local.update { it.copy(busy = false, error = Banner(outcome.message, true)) }
                else -> {
                    // Pede uma sincronização imediata.
                    WorkScheduler.syncNow(context)
                    local.update {
                        // Clearing selectedId makes the selection fall back to the effective
                        // current playlist.
                        it.copy(busy = false, manualDone = true, selectedId = null)
                    }
                }
            }
            // Estas falhas podem vir de um catálogo desatualizado: recarrega-o.
            if (outcome is SelectResult.Rejected &&
                outcome.kind in setOf(FailureKind.UNAVAILABLE, FailureKind.CONFLICT, FailureKind.NOT_READY)
            ) {
                // refresh keeps the rejection banner when it succeeds. An Offline or Failed result
                // replaces it.
                refresh()
            }
        }
    }

    fun dismissError() {
        // Both sources are cleared, otherwise the notice would take the error's place.
        repository.clearNotice()
        local.update { it.copy(error = null) }
    }
}
