package com.lorvinex.gestoraudio.core.insertion

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow

/**
 * Orquestador del ciclo completo de una inserción MANUAL.
 *
 * REGLAS DE ESPERA:
 *  - Metadatos → esperar hasta [Config.authorizeTimeoutMs] (5 s) al
 *    `authorize` del backend.
 *  - Inicio del audio → máx. [Config.startTimeoutMs] (8 s) desde play().
 *  - Fin del audio → máx. duración + [Config.playMarginMs] (15 s), mín.
 *    [Config.minWatchdogMs] (20 s) (watchdog).
 *  - Orden: authorize → validar → archivo local → descarga → READY →
 *    reproducir → PLAYING → COMPLETED/FAILED/INTERRUPTED → RESTORING.
 *
 * OFFLINE: si el backend no responde (timeout / sin red), se usan los
 * metadatos cacheados y solo se reproduce con archivo local verificado.
 * Sin metadatos cacheados o sin archivo local → FAILED OFFLINE_NO_FILE.
 */
class ManualInsertionCoordinator(
    private val scope: CoroutineScope,
    private val remote: InsertionRemote,
    private val catalog: InsertionCatalog,
    private val files: InsertionFiles,
    private val engineProvider: () -> InsertionPlaybackEngine?,
    private val ducker: MusicDucker,
    private val env: InsertionEnvironment,
    private val events: InsertionEventSink,
    private val config: Config = Config(),
    private val machine: ExecutionStateMachine = ExecutionStateMachine(),
) {

    data class Config(
        val authorizeTimeoutMs: Long = 5_000,
        val startTimeoutMs: Long = 8_000,
        val playMarginMs: Long = 15_000,
        val minWatchdogMs: Long = 20_000,
    )

    val state: StateFlow<ExecutionState> = machine.state

    private val controlLock = Any()
    private var control: SessionControl? = null

    fun request(insertionId: Long): RequestResult {
        val name = catalog.cached(insertionId)?.name
        val started = machine.tryBegin(insertionId, name)
            ?: return RequestResult.Rejected(FailureReason.BUSY)

        // tryBegin's result must carry a session id; without one this throws before any job is
        // launched.
        val ctl = SessionControl(started.sessionId!!, insertionId, started.insertionName ?: "")
        synchronized(controlLock) { control = ctl }
        // start: NO debe ejecutarse antes de que `control` esté asignado
        // (el job no arranca hasta aquí, así que no hay carrera posible).
        ctl.job = scope.launch { run(ctl) }
        return RequestResult.Accepted(ctl.sessionId)
    }

    /**
     * Interrupción externa de la sesión activa; [reason] se informa como
     * motivo de la interrupción (por defecto "user_stop").
     */
    fun interrupt(reason: String = "user_stop"): Boolean {
        val ctl = synchronized(controlLock) { control } ?: return false
        // This rejects a control that still points at a finished or replaced session, since
        // control is cleared only at the end of finish.
        if (!machine.state.value.phase.isActive ||
            machine.state.value.sessionId != ctl.sessionId
        ) return false
        // The reason is stored before cancelling, so the catch in run reads it when building the
        // outcome.
        ctl.interruptReason = reason
        ctl.job?.cancel(CancellationException("interrupted:$reason"))
        return true
    }

    fun acknowledge(sessionId: String): Boolean = machine.acknowledge(sessionId)

    // ── Ciclo de vida ──────────────────────────────────────────────

    private suspend fun run(ctl: SessionControl) {
        var outcome: Outcome = Outcome.Interrupted(ctl.interruptReason ?: "cancelled")
        try {
            emit(ctl, InsertionPhaseEvent.REQUESTED)
            outcome = prepareAndPlay(ctl)
        } catch (_: CancellationException) {
            outcome = Outcome.Interrupted(ctl.interruptReason ?: "cancelled")
        } catch (_: Throwable) {
            outcome = Outcome.Failed(FailureReason.UNKNOWN)
        } finally {
            // El cierre SIEMPRE corre (y no se relanza la cancelación): el motor
            // no puede quedar con audio si la sesión muere a mitad.
            withContext(NonCancellable) { finish(ctl, outcome) }
        }
    }

    private suspend fun prepareAndPlay(ctl: SessionControl): Outcome {
        val id = ctl.insertionId

        if (!env.isAuthenticated) return Outcome.Failed(FailureReason.NOT_AUTHENTICATED)
        if (!env.isOpenNow) return Outcome.Failed(FailureReason.OUTSIDE_HOURS)

        // 1) Metadatos frescos (≤ 5 s).
        val cached = catalog.cached(id)
        // A null from the timeout falls to the else branch below, as does any other result, so
        // only those paths may fall back to the cache.
        val item: InsertionItem = when (val r = withTimeoutOrNull(config.authorizeTimeoutMs) { remote.authorize(id) }) {
            is RemoteResult.Ok -> r.value.also {
                // Guarda los metadatos frescos en el catálogo.
                catalog.upsert(it)
            }
            // Respuesta definitiva del backend: no se reproduce con caché.
            is RemoteResult.NotFound -> {
                // The cached copy is dropped so later offline requests fail instead of replaying
                // an insertion the backend no longer knows.
                catalog.forget(id)
                return Outcome.Failed(FailureReason.NOT_AVAILABLE)
            }
            is RemoteResult.RateLimited -> return Outcome.Failed(FailureReason.TOO_MANY_REQUESTS)
            // ÚNICO recuperable: el backend no respondió (timeout / sin red).
            else -> {
                // The flag is set before the cache check, so a failure here is still reported as
                // offline.
                ctl.offline = true
                cached ?: return Outcome.Failed(FailureReason.OFFLINE_NO_FILE)
            }
        }
        ctl.item = item
        if (!item.isWellFormed()) return Outcome.Failed(FailureReason.NOT_AVAILABLE)

        // 2) Archivo local verificado, o descarga.
        val local = files.findVerified(item)
        ctl.local = local != null
        // This is the library scope function, not the class's run(ctl), and each return inside it
        // leaves prepareAndPlay.
        val file = local ?: run {
            if (ctl.offline) return Outcome.Failed(FailureReason.OFFLINE_NO_FILE)
            if (!item.downloadAvailable) return Outcome.Failed(FailureReason.FILE_UNAVAILABLE)
            when (val d = files.download(item)) {
                is DownloadOutcome.Ok -> d.file
                is DownloadOutcome.InsufficientStorage ->
                    return Outcome.Failed(FailureReason.INSUFFICIENT_STORAGE)
                is DownloadOutcome.HashMismatch ->
                    return Outcome.Failed(FailureReason.FILE_INVALID)
                is DownloadOutcome.Failed ->
                    return Outcome.Failed(FailureReason.DOWNLOAD_FAILED)
            }
        }

        // False means the machine no longer holds this session as current, so nothing is played.
        if (!machine.markReady(ctl.sessionId)) return Outcome.Interrupted("superseded")

        // 3) Reproducción: baja la música, lanza el audio, espera start ≤ 8 s.
        val engine = engineProvider()
            ?: return Outcome.Failed(FailureReason.ENGINE_UNAVAILABLE)
        if (!ducker.tryDuck(ctl.sessionId)) return Outcome.Failed(FailureReason.AUDIO_BUSY)
        // Set only after tryDuck succeeds, so finish restores only a duck this session took.
        ctl.ducked = true
        if (!engine.play(
                PlaybackRequest(ctl.sessionId, file.path, item.name, item.durationSec, item.type),
                ctl,
            )
        ) return Outcome.Failed(FailureReason.ENGINE_UNAVAILABLE)
        // A null means no callback came in time; a false means onError came first.
        val started = withTimeoutOrNull(config.startTimeoutMs) { ctl.started.await() }
            ?: return Outcome.Failed(FailureReason.START_TIMEOUT)
        if (!started) return Outcome.Failed(FailureReason.PLAYBACK_ERROR)
        machine.markPlaying(ctl.sessionId)
        ctl.startedAtMs = env.nowMs()
        emit(ctl, InsertionPhaseEvent.STARTED)

        // 4) Fin del audio, esperado duración + 15 s (mín. 20 s).
        val watchdog = maxOf(
            config.minWatchdogMs,
            item.durationSec * 1000L + config.playMarginMs,
        )
        // Example: 30 s of audio waits 30000 + 15000 = 45000 ms; 3 s of audio gives 18000 ms,
        // raised to the 20000 ms floor.
        return when (withTimeoutOrNull(watchdog) { ctl.end.await() }) {
            EndSignal.Ended -> Outcome.Completed
            is EndSignal.Error -> Outcome.Failed(FailureReason.PLAYBACK_ERROR)
            // An expired watchdog is reported the same way as an engine error.
            null -> Outcome.Failed(FailureReason.PLAYBACK_ERROR)
        }
    }

    /**
     * This runs under NonCancellable. The machine moves to restoring before the engine stops and
     * music returns, then to its terminal state.
     */
    internal fun finish(ctl: SessionControl, outcome: Outcome) {
        val sid = ctl.sessionId
        val phase = machine.state.value.phase

        // Detener solo si la sesión llegó a atenuar la música o a estar lista/reproduciendo.
        if (ctl.ducked || phase == ExecutionPhase.READY || phase == ExecutionPhase.PLAYING) {
            machine.beginRestoring(sid)
            // A failing stop is swallowed so the music is still restored and the session still
            // ends.
            try { engineProvider()?.stop() } catch (_: Throwable) { /* jamás bloquea el cierre */ }
            ducker.restore(sid)
        }
        // Red de seguridad: restaura si el ducker sigue atenuado para esta sesión.
        if (ducker.isDucked && machine.state.value.sessionId == sid) {
            ducker.restore(sid)
        }

        // Null when playback never started; the clamp keeps a clock step backwards from giving a
        // negative duration.
        val playedMs = if (ctl.startedAtMs > 0L) (env.nowMs() - ctl.startedAtMs).coerceAtLeast(0L) else null
        when (outcome) {
            is Outcome.Completed -> {
                machine.complete(sid)
                emit(ctl, InsertionPhaseEvent.COMPLETED, durationMs = playedMs)
            }
            is Outcome.Failed -> {
                machine.fail(sid, outcome.reason)
                emit(ctl, InsertionPhaseEvent.FAILED, outcome.reason.code, playedMs, outcome.reason.isWarning)
            }
            is Outcome.Interrupted -> {
                machine.interrupt(sid, outcome.reason)
                emit(ctl, InsertionPhaseEvent.INTERRUPTED, reason = outcome.reason, durationMs = playedMs)
            }
        }

        // The identity check leaves a newer session's control untouched.
        synchronized(controlLock) { if (control === ctl) control = null }
    }

    private fun emit(
        ctl: SessionControl,
        phase: InsertionPhaseEvent,
        reason: String? = null,
        durationMs: Long? = null,
        warning: Boolean = false,
    ) {
        try {
            events.emit(
                InsertionEvent(
                    phase,
                    ctl.sessionId,
                    ctl.insertionId,
                    ctl.item?.name ?: ctl.initialName,
                    reason,
                    durationMs,
                    if (phase == InsertionPhaseEvent.REQUESTED) null else ctl.local,
                    if (phase == InsertionPhaseEvent.REQUESTED) null else ctl.offline,
                    ctl.item?.source ?: "campaign",
                    warning,
                )
            )
        } catch (_: Throwable) { /* el telemetrista nunca rompe el flujo */ }
    }

    internal sealed class EndSignal {
        data object Ended : EndSignal()
        data class Error(val code: String) : EndSignal()
    }

    internal sealed class Outcome {
        data object Completed : Outcome()
        data class Failed(val reason: FailureReason) : Outcome()
        data class Interrupted(val reason: String) : Outcome()
    }

    internal class SessionControl(
        val sessionId: String,
        val insertionId: Long,
        val initialName: String,
    ) : EngineListener {
        @Volatile var interruptReason: String? = null
        @Volatile var ducked: Boolean = false
        @Volatile var offline: Boolean = false
        @Volatile var local: Boolean = false
        @Volatile var startedAtMs: Long = 0L
        @Volatile var item: InsertionItem? = null
        @Volatile var job: Job? = null
        val started = CompletableDeferred<Boolean>()
        val end = CompletableDeferred<EndSignal>()

        override fun onStarted(sessionId: String) {
            // Callbacks for other sessions are ignored. A CompletableDeferred keeps its first
            // value, so later calls do not change the result.
            if (sessionId == this.sessionId) started.complete(true)
        }

        override fun onEnded(sessionId: String) {
            if (sessionId == this.sessionId) end.complete(EndSignal.Ended)
        }

        override fun onError(sessionId: String, code: String) {
            if (sessionId != this.sessionId) return
            // Both waits are completed so the error wakes whichever one is pending.
            started.complete(false)
            end.complete(EndSignal.Error(code))
        }
    }
}
