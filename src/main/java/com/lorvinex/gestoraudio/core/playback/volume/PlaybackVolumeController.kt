package com.lorvinex.gestoraudio.core.playback.volume

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

/**
 * Conecta o [VolumeMixer] ao ExoPlayer.
 *
 * Eventos do Player (troca de faixa, mudança de estado, trocas de mídia) chegam
 * pelo listener; o contínuo (rampa, watchdog, fim por tempo, ajustes de volumes)
 * roda em corrotinas no [scope]. Tudo passa pelas bordas únicas do mixer.
 *
 * Robusto: exceções em qualquer caminho são resgatadas, o impacto volta ao
 * estado seguro e a reprodução nunca cai só por causa do volume.
 */
class PlaybackVolumeController(
    private val player: ExoPlayer,
    private val scope: CoroutineScope,
    private val store: AudioVolumeStore,
    private val settings: SettingsStore,
    private val logger: AppLogger,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) : InsertionLeasePort {
    private val mixer = VolumeMixer(
        config = store.config.value,
        masterPercent = settings.volumePercent.value,
        userMusicPercent = settings.userMusicPercent.value,
        userAdsPercent = settings.userAdsPercent.value,
    )
    private var tailJob: Job? = null
    private var rampJob: Job? = null
    private var lastFailureLogAt: Long = 0
    private var released = false

    fun start() {
        // The initial volume is applied before the listener is added, so events see an already-set
        // level.
        guarded {
            applyToPlayer(mixer.tick(clock()))
            player.addListener(listener)
        }
        scope.launch {
            store.config.collect { config ->
                guarded { mixer.updateConfig(config, clock()); pump(); scheduleTail() }
            }
        }
        scope.launch {
            settings.volumePercent.collect { pct ->
                guarded { mixer.updateMaster(pct, clock()); pump() }
            }
        }
        scope.launch {
            combine(
                settings.userMusicPercent,
                settings.userAdsPercent,
            ) { music, ads -> music to ads }.collect { (music, ads) ->
                guarded { mixer.updateUserVolumes(music, ads, clock()); pump() }
            }
        }
        // Watchdog: garante que o volume tente recuperar mesmo sem eventos.
        scope.launch {
            while (isActive) {
                delay(WATCHDOG_MS)
                // The watchdog only acts when the mixer is out of NORMAL state.
                if (mixer.state() != VolumeState.NORMAL) guarded { pump() }
            }
        }
    }

    // --- Contrato InsertionLeasePort (sem exceção para quem chama) ---
    override fun startInsertionPlayback(token: String): Boolean = try {
        // Any failure counts as not granted. A pump is still requested on both paths and runs in
        // the scope, away from the caller.
        mixer.acquireInsertionLease(token, clock()) == LeaseResult.GRANTED
    } catch (_: Exception) {
        false
    }.also { requestPump() }

    override fun finishInsertionPlayback(token: String): Boolean = try {
        mixer.releaseInsertionLease(token, clock())
    } catch (_: Exception) {
        false
    }.also { requestPump() }

    fun volumeFor(category: ContentCategory): Float = mixer.volumeFor(category)

    /** Rede de segurança: zera o impacto e força o estado seguro. */
    fun recover(reason: String) = guarded {
        mixer.recoverToSafeState(clock(), reason)
        pump()
    }

    fun snapshot(): VolumeSnapshot = mixer.snapshot(clock())

    // The collectors and watchdog started in start() keep running until the scope ends. The
    // released flag turns their pump calls into no-ops.
    fun release() {
        released = true
        rampJob?.cancel()
        tailJob?.cancel()
        try {
            player.removeListener(listener)
        } catch (_: Exception) {
            // Player já liberado.
        }
    }

    // The category is taken from the item's artist metadata.
    private fun categoryOf(item: MediaItem?): ContentCategory =
        ContentCategory.fromType(item?.mediaMetadata?.artist?.toString())

    /** Volume-alvo, despejo de eventos e (re)agendamento do algoritmo. */
    private fun pump() {
        if (released) return
        applyToPlayer(mixer.tick(clock()))
        drainEvents()
        if (mixer.isRamping()) ensureRampLoop()
    }

    private fun ensureRampLoop() {
        // At most one ramp loop runs at a time. It ends once the mixer reports that it has stopped
        // ramping.
        if (rampJob?.isActive == true) return
        rampJob = scope.launch {
            while (isActive) {
                delay(RAMP_STEP_MS)
                guarded { pump() }
                if (!mixer.isRamping()) break
            }
        }
    }

    private fun requestPump() {
        if (released) return
        scope.launch { guarded { pump() } }
    }

    private fun applyToPlayer(value: Float) {
        // The volume is written only when it changes, which avoids redundant player writes on
        // every tick.
        if (player.volume != value) player.volume = value
    }

    private val listener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val item = mediaItem ?: return
            guarded {
                cancelTailJob()
                mixer.onTrackStarted(categoryOf(item), clock())
                pump()
                scheduleTail()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            guarded {
                if (isPlaying) {
                    scheduleTail()
                } else {
                    // Pausing drops the pending tail and tells the mixer to undo any tail fade.
                    cancelTailJob()
                    mixer.onTailCancelled(clock())
                    pump()
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) guarded { scheduleTail() }
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            guarded { scheduleTail() }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            // Seek muda a duração restante: a inspeção de "falta pouco" anda
            // para trás e o agendamento anterior ficaria obsoleto.
            if (reason == Player.DISCONTINUITY_REASON_SEEK ||
                reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT
            ) {
                guarded { cancelTailJob(); mixer.onTailCancelled(clock()); pump(); scheduleTail() }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            guarded {
                cancelTailJob()
                mixer.onTailCancelled(clock())
                pump()
            }
        }
    }

    private fun cancelTailJob() {
        tailJob?.cancel()
        tailJob = null
    }

    /**
     * Agenda a inspeção do fim próximo da música em curso: quando faltar
     * `fade` para o fim real (duração menos posição), avisa o mixer com
     * o tempo restante — se é o fim da música e o próximo não é música.
     * O agendamento é refeito a cada mudança relevante e cancelado em pausa,
     * seek, limpeza da fila e fim real.
     */
    private fun scheduleTail() {
        // The old job is cancelled before any early return, so a schedule that no longer applies
        // never fires.
        cancelTailJob()
        val fade = mixer.fadeMs()
        if (released || fade <= 0 || !player.isPlaying) return
        val item = player.currentMediaItem ?: return
        if (categoryOf(item) != ContentCategory.MUSIC) return
        val duration = player.duration
        if (duration == C.TIME_UNSET || duration <= 0) return
        val nextIndex = player.nextMediaItemIndex
        // With no next item the tail is not scheduled, so the last track in the queue plays out at
        // normal volume.
        if (nextIndex == C.INDEX_UNSET) return // fim da fila: nada foi pedido
        val nextCategory = categoryOf(player.getMediaItemAt(nextIndex))
        // A fade is scheduled only when music is followed by non-music content.
        if (nextCategory == ContentCategory.MUSIC) return // continua música
        val remaining = duration - player.currentPosition
        val itemId = item.mediaId
        // The job is keyed to this item's mediaId. After the delay, the fade is reported only if
        // that same item is still current and playing. Example: duration 180000, position 170000,
        // fade 3000 gives a delay of 7000 ms.
        tailJob = scope.launch {
            // Dispara `fade` antes: a rampa roda durante o trecho que sobra.
            delay((remaining - fade).coerceAtLeast(0L))
            guarded {
                val current = player.currentMediaItem
                if (current?.mediaId == itemId && player.isPlaying) {
                    // Remaining time is measured again here because the delay may have drifted
                    // from the scheduled value.
                    val available = player.duration - player.currentPosition
                    mixer.onTailApproaching(nextCategory, available, clock())
                    pump()
                }
            }
        }
    }

    private fun drainEvents() {
        mixer.drainEvents().forEach { logger.log("playback", "[volume] $it", "warning") }
    }

    /**
     * Executa [block] resgatando qualquer exceção: registra (com freio de
     * frequência), devolve o impacto ao estado seguro e aplica o volume — o
     * áudio segue saindo, nunca fica mudo nem interrompe a reprodução.
     */
    private fun guarded(block: () -> Unit) {
        try {
            block()
        } catch (error: Exception) {
            val now = clock()
            // The first failure is always logged. Later ones are logged at most once every 60 s,
            // so a repeating fault cannot flood the logger.
            if (now - lastFailureLogAt > 60_000L || lastFailureLogAt == 0L) {
                lastFailureLogAt = now
                try {
                    logger.log("error", "[volume] falha ao aplicar volume: ${error.message}", "error")
                } catch (_: Exception) {
                }
            }
            // Recovery and the volume write reuse the same `now` as the log check, and their own
            // failures are swallowed so guarded never throws.
            try {
                mixer.recoverToSafeState(now, "exceção")
                applyToPlayer(mixer.tick(now))
            } catch (_: Exception) {
            }
        }
    }

    private companion object {
        const val WATCHDOG_MS = 5_000L

        // Passos pequenos e frequentes: rampas suaves, sem "degraus"
        const val RAMP_STEP_MS = 40L
    }
}
