package com.lorvinex.gestoraudio.core.insertion

import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Estado de execução por sessionId com transições válidas + guard de busy.
 *
 * Ciclo nominal:
 *   PREPARING → READY → PLAYING → RESTORING → COMPLETED (terminal)
 * Falhas:
 *   PREPARING, READY e RESTORING → FAILED ou INTERRUPTED
 *
 * acknowledge() volta ao estado inicial depois de uma fase terminal. Uma
 * execução ativa rejeita novas solicitações ([tryBegin] retorna null).
 */
class ExecutionStateMachine(
    private val newSessionId: () -> String = { UUID.randomUUID().toString() },
    private val onTransition: (ExecutionState) -> Unit = {},
) {
    private val lock = Any()
    private val _state = MutableStateFlow(ExecutionState())
    val state: StateFlow<ExecutionState> = _state.asStateFlow()

    /**
     * Tenta iniciar uma execução para a inserção [insertionId]. Retorna o
     * [ExecutionState] em PREPARING com sessionId novo, ou null se já existe
     * execução ativa (busy).
     */
    fun tryBegin(insertionId: Long, name: String?): ExecutionState? = synchronized(lock) {
        // The busy check and the publish share one lock, so two concurrent callers cannot both
        // start a session.
        if (_state.value.phase.isActive) return null
        val s = ExecutionState(
            phase = ExecutionPhase.PREPARING,
            insertionId = insertionId,
            insertionName = name,
            sessionId = newSessionId(),
        )
        // The state is published before it is returned, so observers already see PREPARING with
        // the new sessionId when the caller gets it.
        publish(s)
        s
    }

    fun markReady(sessionId: String): Boolean = move(sessionId, ExecutionPhase.READY)
    fun markPlaying(sessionId: String): Boolean = move(sessionId, ExecutionPhase.PLAYING)
    fun beginRestoring(sessionId: String): Boolean = move(sessionId, ExecutionPhase.RESTORING)
    fun complete(sessionId: String): Boolean = move(sessionId, ExecutionPhase.COMPLETED)

    fun fail(sessionId: String, reason: FailureReason): Boolean =
        move(sessionId, ExecutionPhase.FAILED) { it.copy(reason = reason) }

    fun interrupt(sessionId: String, interruptReason: String?): Boolean =
        move(sessionId, ExecutionPhase.INTERRUPTED) { it.copy(interruptReason = interruptReason) }

    /**
     * Libera o player para novas solicitações voltando ao estado inicial.
     * Só age em fase terminal do mesmo sessionId.
     */
    fun acknowledge(sessionId: String): Boolean = synchronized(lock) {
        val cur = _state.value
        // A stale sessionId or a non-terminal phase is ignored, so an old session can never reset
        // a newer one.
        if (cur.sessionId != sessionId || !cur.phase.isTerminal) return false
        publish(ExecutionState())
        true
    }

    // This read takes no lock, so the value may change right after it is returned.
    fun currentSessionId(): String? = _state.value.sessionId

    private fun move(
        sessionId: String,
        to: ExecutionPhase,
        decorate: (ExecutionState) -> ExecutionState = { it },
    ): Boolean = synchronized(lock) {
        val cur = _state.value
        // A wrong sessionId or a move not listed in allowed() returns false and leaves the state
        // untouched.
        if (cur.sessionId != sessionId || !allowed(cur.phase, to)) return false
        // decorate receives the copy with the new phase already set; fail and interrupt use it to
        // attach their reason.
        publish(decorate(cur.copy(phase = to)))
        true
    }

    private fun publish(next: ExecutionState) {
        _state.value = next
        // The state is set before the callback runs, and runCatching swallows its exceptions. A
        // throwing listener cannot block or undo a transition. The callback runs while the lock is
        // held.
        runCatching { onTransition(next) }
    }

    // Any phase not listed here, such as COMPLETED, FAILED or INTERRUPTED, allows no move.
    // acknowledge is the only way out of those.
    private fun allowed(from: ExecutionPhase, to: ExecutionPhase): Boolean = when (from) {
        ExecutionPhase.PREPARING ->
            to == ExecutionPhase.READY || to == ExecutionPhase.FAILED || to == ExecutionPhase.INTERRUPTED
        ExecutionPhase.READY ->
            to == ExecutionPhase.PLAYING || to == ExecutionPhase.RESTORING || to == ExecutionPhase.FAILED || to == ExecutionPhase.INTERRUPTED
        // From PLAYING the only move is to RESTORING, so a failure during playback must pass
        // through RESTORING first.
        ExecutionPhase.PLAYING -> to == ExecutionPhase.RESTORING
        ExecutionPhase.RESTORING ->
            to == ExecutionPhase.COMPLETED || to == ExecutionPhase.FAILED || to == ExecutionPhase.INTERRUPTED
        else -> false
    }
}
