/*
 * Merges the screen's own editable state with the manual-insertion catalogue, the coordinator's
 * playback state and a 30-second ticker into one LibraryUi stream. Rotation settings arrive
 * through load(), are edited in place by toggle and setLevel, and are then either put back to the
 * loaded copy by discard() or sent by save(); a successful response replaces both copies. Library
 * playback runs askPlay, then confirmPlay, then coordinator.request, and stop() interrupts it.
 * Loops started in init refresh the production list every minute and acknowledge terminal playback
 * states six seconds after they appear.
 */
package com.lorvinex.gestoraudio.ui.insertions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.insertion.ExecutionPhase
import com.lorvinex.gestoraudio.core.insertion.ExecutionState
import com.lorvinex.gestoraudio.core.insertion.FailureReason
import com.lorvinex.gestoraudio.core.insertion.FileAvailability
import com.lorvinex.gestoraudio.core.insertion.InsertionRepository
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator
import com.lorvinex.gestoraudio.core.insertion.RequestResult
import com.lorvinex.gestoraudio.core.prefs.InsertionLevel
import com.lorvinex.gestoraudio.core.prefs.InsertionSelectionLogic
import com.lorvinex.gestoraudio.core.prefs.LibraryEntry
import com.lorvinex.gestoraudio.core.prefs.LibraryLogic
import com.lorvinex.gestoraudio.core.prefs.ManualEntry
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.store.ProductionLogic
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.data.repository.InsertionList
import com.lorvinex.gestoraudio.data.repository.InsertionsLoad
import com.lorvinex.gestoraudio.data.repository.InsertionsSave
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreRepository
import com.lorvinex.gestoraudio.ui.tracks.Notice
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the insertions screen, which has two panels:
 *
 *  - **Programação de inserções** — the station's rotation settings.
 *  - **Biblioteca de inserções** — on-demand insertions that can be played at
 *    any time, with a now-playing card and an interrupt control.
 */
@HiltViewModel
class InsertionsViewModel @Inject constructor(
    private val repo: PreferencesRepository,
    private val settings: SettingsStore,
    private val manualRepo: InsertionRepository,
    private val coordinator: ManualInsertionCoordinator,
    private val store: StoreRepository,
) : ViewModel() {

    /**
     * Screen-only state kept in one value, so each change is a single copy() applied through
     * local.update.
     */
    private data class Local(
        val prog: ProgrammingState = ProgrammingState(),
        val chip: String = "Todas",
        val query: String = "",
        val confirmFor: LibraryEntry? = null,
        val manualMessage: Notice? = null,
        val production: List<StoreRequestDto> = emptyList(),
    )

    /**
     * Every change goes through update, so read-modify-write stays atomic when coroutine results
     * and user taps arrive close together.
     */
    private val local = MutableStateFlow(Local())

    /** Ticks every 30 s so the operating-hours check is re-evaluated. */
    private val ticker = flow { while (true) { emit(Unit); delay(30_000) } }

    /**
     * Recomputed whenever any source emits. The ticker's value is ignored and exists only to
     * re-run OperatingHours.isOpen. WhileSubscribed(5_000) keeps the upstream alive for 5 s after
     * the last collector leaves, and LibraryUi() is shown until the first combination.
     */
    val ui: StateFlow<LibraryUi> = combine(
        local, manualRepo.state, coordinator.state, ticker,
    ) { loc, listState, exec, _ ->
        val merged = LibraryLogic.merge(
            loc.prog.items,
            listState.rows.map {
                // Playable means the file is already local or can be downloaded. For example, a
                // remote row with downloadAvailable false is still listed but is not playable.
                ManualEntry(
                    id = it.item.id,
                    name = it.item.name,
                    type = it.item.type,
                    durationSec = it.item.durationSec,
                    playable = it.availability == FileAvailability.LOCAL ||
                        it.item.downloadAvailable,
                )
            },
        )
        // Live id, live name and busy are set only while the phase is active. In terminal phases
        // they are null and the result notice is shown instead.
        val active = exec.phase.isActive
        // A local manualMessage, such as a rejection from confirmPlay, takes precedence over the
        // coordinator's result notice.
        LibraryUi(
            prog = loc.prog,
            entries = merged,
            chip = loc.chip,
            query = loc.query,
            liveId = if (active) exec.insertionId else null,
            liveName = if (active) exec.insertionName else null,
            manualBusy = active,
            manualMessage = loc.manualMessage ?: resultNotice(exec),
            closedNow = !OperatingHours.isOpen(
                settings.operatingHours(),
            ),
            confirmFor = loc.confirmFor,
            production = loc.production,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibraryUi())

    init {
        // Starts the rotation-settings request before the background loops, so loading = true is
        // in place from the first emission.
        load()
        // Refresh the list of store requests in production every minute.
        viewModelScope.launch { while (true) { refreshProduction(); delay(60_000) } }
        // Cached catalogue of manual insertions first, then a fresh one.
        viewModelScope.launch {
            // The cached catalogue fills the list first, and refresh() then replaces it once the
            // network answers.
            manualRepo.loadCached()
            manualRepo.refresh()
        }
        // Terminal states are acknowledged on their own after a few seconds.
        viewModelScope.launch {
            // collectLatest cancels a pending delay when a new state arrives, so only the most
            // recent terminal state is acknowledged. A new session starting within the 6 s window
            // is never acknowledged under the old id.
            coordinator.state.collectLatest { s ->
                if (s.phase.isTerminal) {
                    // The session id is captured before the delay. A null id means nothing is
                    // acknowledged.
                    val sid = s.sessionId
                    delay(6_000)
                    sid?.let { coordinator.acknowledge(it) }
                }
            }
        }
    }

    /**
     * A failed call becomes null, and cancellation is rethrown so the loop ends with
     * viewModelScope.
     */
    private suspend fun refreshProduction() {
        val out = try {
            store.history()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // Both a null result and any non-Ok result leave the previous production list as it was.
        if (out is StoreQuery.Ok) {
            local.update { it.copy(production = ProductionLogic.inProduction(out.value)) }
        }
    }

    /**
     * A FAILED state with no reason falls back to UNKNOWN's message.
     */
    private fun resultNotice(s: ExecutionState): Notice? = when (s.phase) {
        ExecutionPhase.FAILED -> Notice(
            (s.reason ?: FailureReason.UNKNOWN).userMessage,
            error = true,
        )
        ExecutionPhase.COMPLETED -> Notice("Inserção concluída: ${s.insertionName.orEmpty()}", error = false)
        else -> null
    }

    fun load() {
        // Clears any earlier error and notice before launching, so a retry shows loading instead
        // of the stale failure.
        local.update { it.copy(prog = it.prog.copy(loading = true, loadError = null, notice = null)) }
        viewModelScope.launch {
            when (val out = repo.loadInsertions()) {
                is InsertionsLoad.Success -> local.update {
                    // apply resets both original and current from the server, which drops any
                    // unsaved edits.
                    it.copy(prog = apply(it.prog, out.list).copy(loading = false))
                }
                InsertionsLoad.Offline -> local.update { it.copy(prog = it.prog.copy(
                    loading = false,
                    loadError = "Sem conexão com a internet. A rádio continua tocando normalmente.",
                )) }
                is InsertionsLoad.Failed -> local.update { it.copy(prog = it.prog.copy(
                    loading = false, loadError = out.message,
                )) }
            }
        }
    }

    /**
     * original and current receive the same list, so afterwards current equals original.
     */
    private fun apply(s: ProgrammingState, list: InsertionList): ProgrammingState = s.copy(
        loadError = null,
        items = list.items,
        original = list.choices,
        current = list.choices,
        interval = list.interval,
    )

    fun setQuery(q: String) { local.update { it.copy(query = q) } }
    fun setChip(c: String) { local.update { it.copy(chip = c) } }

    // ---- Programação -------------------------------------------------------

    fun toggle(id: Long) {
        // Edits are ignored while a save is in flight, because save() already captured current to
        // send.
        if (local.value.prog.saving) return
        local.update { s ->
            val next = InsertionSelectionLogic.toggle(s.prog.current, id)
            // Computed from the enabled count of the new selection and the total. A returned text
            // is shown as a non-error notice, and null clears it.
            val empty = InsertionSelectionLogic.emptyNotice(
                InsertionSelectionLogic.enabledCount(next), s.prog.total,
            )
            s.copy(prog = s.prog.copy(
                current = next,
                notice = empty?.let { Notice(it, error = false) },
            ))
        }
    }

    fun setLevel(id: Long, level: InsertionLevel) {
        if (local.value.prog.saving) return
        local.update {
            it.copy(prog = it.prog.copy(
                current = InsertionSelectionLogic.setLevel(it.prog.current, id, level),
                notice = null,
            ))
        }
    }

    fun discard() {
        // Restores the selection captured at the last load or save.
        local.update { it.copy(prog = it.prog.copy(current = it.prog.original, notice = null)) }
    }

    fun save() {
        // Read before the saving flag is set. This s.current is exactly what gets sent.
        val s = local.value.prog
        if (!s.canSave) return
        // saving = true blocks toggle and setLevel until one of the branches below clears it.
        local.update { it.copy(prog = it.prog.copy(saving = true, notice = null)) }
        viewModelScope.launch {
            when (val out = repo.saveInsertions(s.current)) {
                is InsertionsSave.Saved -> local.update {
                    it.copy(prog = apply(it.prog, out.list).copy(
                        saving = false,
                        notice = Notice(
                            "Pronto. A sua programação está sendo atualizada, sem interromper a música que está tocando.",
                            error = false,
                        ),
                    ))
                }
                // Current is left untouched, so the user's edits survive and save() can be
                // retried.
                InsertionsSave.Offline -> local.update { it.copy(prog = it.prog.copy(
                    saving = false,
                    notice = Notice(
                        "Sem conexão com a internet. Nada foi alterado. Tente de novo quando o aparelho estiver conectado.",
                        error = true,
                    ),
                )) }
                is InsertionsSave.Rejected -> local.update { it.copy(prog = it.prog.copy(
                    saving = false, notice = Notice(out.message, error = true),
                )) }
            }
        }
    }

    // ---- Biblioteca de inserções ------------------------------------------

    /** Opens the confirmation prompt before playing. */
    fun askPlay(e: LibraryEntry) { local.update { it.copy(confirmFor = e, manualMessage = null) } }
    fun cancelPlay() { local.update { it.copy(confirmFor = null) } }

    fun confirmPlay() {
        // Clearing confirmFor before the request means a second tap finds null and returns without
        // a duplicate request.
        val e = local.value.confirmFor ?: return
        local.update { it.copy(confirmFor = null) }
        // Accepted needs no action here, because progress arrives through coordinator.state in ui.
        when (val r = coordinator.request(e.id)) {
            is RequestResult.Rejected -> local.update {
                it.copy(manualMessage = Notice(r.reason.userMessage, error = true))
            }
            is RequestResult.Accepted -> Unit
        }
    }

    /**
     * Passes "user_stop" to the coordinator as the interrupt reason string.
     */
    fun stop() { coordinator.interrupt("user_stop") }

    /**
     * This clears only notices. prog.loadError and the coordinator's result notice are left as they
     * are, and the result notice goes away on acknowledgement.
     */
    fun dismissMessages() {
        // Leaves confirmFor alone, so an open confirmation prompt stays open.
        local.update { it.copy(prog = it.prog.copy(notice = null), manualMessage = null) }
    }
}
