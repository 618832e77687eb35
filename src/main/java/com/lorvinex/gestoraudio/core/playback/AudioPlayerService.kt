package com.lorvinex.gestoraudio.core.playback

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import com.lorvinex.gestoraudio.core.insertion.InsertionEngineHolder
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionPlayer
import com.lorvinex.gestoraudio.core.insertion.MixerMusicDucker
import com.lorvinex.gestoraudio.core.insertion.VolumeControllerHolder
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.notify.AppNotifier
import com.lorvinex.gestoraudio.core.notify.MrcMediaNotificationProvider
import com.lorvinex.gestoraudio.core.notify.NotifyCoordinator
import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeStore
import com.lorvinex.gestoraudio.core.playback.volume.ContentCategory
import com.lorvinex.gestoraudio.core.playback.volume.PlaybackVolumeController
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.NowPlayingInfo
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.sync.PollJitter
import com.lorvinex.gestoraudio.core.sync.ProgressivePlan
import com.lorvinex.gestoraudio.core.sync.SyncConstants
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder
import com.lorvinex.gestoraudio.ui.MainActivity
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * Serviço de mídia que toca a programação em repetição:
 *  - aplica a playlist da programação, inserindo só faixas novas quando possível
 *    (ProgressivePlan) e preservando a faixa atual (QueueAnchor) ou escolhendo
 *    um novo início (StartPicker);
 *  - pausa/retoma conforme o horário de funcionamento e a trava de programação;
 *  - trata trocas manuais e escolhas de faixa vindas dos controladores;
 *  - publica a música atual (NowPlayingInfo) e pede heartbeat ao servidor;
 *  - registra o player de inserção manual e o controle de volume.
 */
@AndroidEntryPoint(MediaSessionService::class)
class AudioPlayerService : Hilt_AudioPlayerService() {

    @Inject lateinit var settings: SettingsStore
    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var playerDao: PlayerDao
    @Inject lateinit var syncStateHolder: SyncStateHolder
    @Inject lateinit var notifyCoordinator: NotifyCoordinator
    @Inject lateinit var logger: AppLogger
    @Inject lateinit var insertionCoordinator: ManualInsertionCoordinator
    @Inject lateinit var insertionEngineHolder: InsertionEngineHolder
    @Inject lateinit var volumeControllerHolder: VolumeControllerHolder
    @Inject lateinit var audioVolumeStore: AudioVolumeStore
    @Inject lateinit var musicDucker: MixerMusicDucker
    @Inject lateinit var notifier: AppNotifier

    internal lateinit var player: ExoPlayer
    internal lateinit var volumeController: PlaybackVolumeController
    private var mediaSession: MediaSession? = null

    /** Aceita um pedido de troca manual por vez. */
    private val skipGate = ManualSkipGate(ElapsedRealtimeClock)
    /**
     * SupervisorJob keeps one failing collector from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var currentLibraryMediaId: Long? = null
    private var lastNowPlayingPush = 0L

    /** Player da inserção manual, registrado como engine de inserção. */
    internal var manualPlayer: ManualInsertionPlayer? = null

    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val finished = currentLibraryMediaId
            when (reason) {
                Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT,
                Player.MEDIA_ITEM_TRANSITION_REASON_AUTO ->
                    finished?.let { logger.log("playback", "Reprodu\u00e7\u00e3o conclu\u00edda.", "info", it) }
                // Seeks count as a finished manual change only when skipGate reports one pending.
                // Others, including the jump after a player error, are logged as interrupted.
                Player.MEDIA_ITEM_TRANSITION_REASON_SEEK -> {
                    if (skipGate.consumePending()) {
                        finished?.let { logger.log("playback", "Troca manual de m\u00fasica conclu\u00edda.", "info", it) }
                    } else {
                        finished?.let {
                            logger.log("playback", "Faixa interrompida/saltada antes do fim.", "warning", it)
                        }
                    }
                }
            }
            currentLibraryMediaId = libraryMediaId(mediaItem)
            publishNowPlaying(true)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            publishNowPlaying(false)
        }

        override fun onPlayerError(error: PlaybackException) {
            handlePlayerError(error)
        }
    }

    // Comandos próprios só ficam disponíveis para o próprio app.
    private val sessionCallback = object : MediaSession.Callback {
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            val builder = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
            if (controller.packageName == packageName) {
                builder.add(SessionCommand("com.lorvinex.gestoraudio.action.SKIP_NEXT", Bundle.EMPTY))
                builder.add(SessionCommand("com.lorvinex.gestoraudio.action.PLAY_ITEM", Bundle.EMPTY))
                builder.add(SessionCommand("com.lorvinex.gestoraudio.action.SYNC_NOW", Bundle.EMPTY))
            }
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(builder.build())
                .build()
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // The package is re-checked here so that a custom command from another package gets
            // NOT_SUPPORTED even if it arrives.
            if (controller.packageName != packageName) {
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))
            }
            // SYNC_NOW is handled before the skip paths. It never touches skipGate and returns no
            // skip_result.
            if (customCommand.customAction == "com.lorvinex.gestoraudio.action.SYNC_NOW") {
                logger.log("sync", "Sincronização pedida pela notificação.", "info")
                WorkScheduler.syncNow(applicationContext)
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            }
            val result = when (customCommand.customAction) {
                "com.lorvinex.gestoraudio.action.SKIP_NEXT" ->
                    requestManualSkip(args.getString("expected_item_id"))
                "com.lorvinex.gestoraudio.action.PLAY_ITEM" ->
                    requestJump(args.getString("target_item_id"))
                else -> return Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))
            }
            // The controller reads the SkipResult name under skip_result.
            return Futures.immediateFuture(SessionResult(
                SessionResult.RESULT_SUCCESS, Bundle().apply { putString("skip_result", result.name) }
            ))
        }
    }

    /** Play/pause dos controladores viram trava de programação; "próxima" passa pela troca manual. */
    private inner class SkipGuardPlayer(
        exo: ExoPlayer
    ) : ForwardingPlayer(exo) {
        /**
         * Controller play and pause go through this wrapper and persist the programming lock.
         * Service code calls the ExoPlayer directly, so hours-based pauses never set the lock.
         */
        override fun play() {
            settings.setProgrammingPaused(false)
            super.play()
        }

        override fun pause() {
            settings.setProgrammingPaused(true)
            super.pause()
        }

        /**
         * The SkipResult is discarded with let so the override returns Unit; controllers using the
         * standard next button never learn about BUSY or other refusals.
         */
        override fun seekToNext() = requestManualSkip(null).let { }
        override fun seekToNextMediaItem() = requestManualSkip(null).let { }
    }

    override fun onCreate() {
        super.onCreate()

        val audioAttrs = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        // With audio focus unhandled, other apps' audio does not pause playback.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttrs, /* handleAudioFocus */ false)
            // Não pausa quando a saída de áudio muda (ex.: fone desconectado).
            .setHandleAudioBecomingNoisy(false)
            // Mantém a CPU acordada durante a reprodução.
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_ALL
                // The queue is still empty here; this only sets the initial intent to play.
                playWhenReady = isOpenNow() && !settings.programmingPaused.value
                addListener(playerListener)
            }

        volumeController = PlaybackVolumeController(player, scope, audioVolumeStore, settings, logger)
        volumeController.start()

        val pending = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The session exposes the wrapper, so external play, pause and next pass through
        // SkipGuardPlayer.
        mediaSession = MediaSession.Builder(this, SkipGuardPlayer(player))
            .setSessionActivity(pending)
            .setCallback(sessionCallback)
            .build()

        // Notificação de mídia com o nome do cliente.
        notifier.ensureChannels()
        setMediaNotificationProvider(
            MrcMediaNotificationProvider(this, notifier) { settings.clientName }
        )

        // Acompanha o estado de sincronização.
        scope.launch {
            // Every sync state change republishes without a heartbeat.
            syncStateHolder.state.collect { publishNowPlaying(false) }
        }
        // Offline and failed syncs reach the notices.
        scope.launch { syncStateHolder.state.collect(SyncStateCollector(this@AudioPlayerService)) }

        // Controle de volume e player de inserção manual ficam disponíveis
        // para o fluxo de inserções.
        volumeControllerHolder.controller = volumeController
        manualPlayer = ManualInsertionPlayer(this) { manualType ->
            volumeController.volumeFor(ContentCategory.fromType(manualType))
        }.also { insertionEngineHolder.engine = it }

        observePlaylist()
        observeRemoteControls()
        startPolling()
        startHoursWatcher()
    }

    /** Horário de funcionamento configurado, avaliado pelo relógio local. */
    private fun isOpenNow(): Boolean =
        OperatingHours.isOpen(settings.operatingHours())

    /** Toca se estiver no horário e sem trava de programação; senão pausa. */
    internal fun playIfOpen() {
        // This calls the ExoPlayer directly, so the programming lock is not changed.
        if (isOpenNow() && !settings.programmingPaused.value) player.play() else player.pause()
        publishNowPlaying(false)
    }

    /**
     * Guardião do horário de funcionamento: a cada 20 s revalida o horário e
     * a trava de programação, pausando ou retomando o áudio.
     */
    private fun startHoursWatcher() {
        scope.launch {
            // Starting from the current state means a change is published only when openness
            // actually flips.
            var wasOpen = isOpenNow()
            while (isActive) {
                delay(20_000)
                // The lock is refreshed before it is read below.
                settings.refreshPause()
                val openNow = isOpenNow()
                notifyCoordinator.tick(player.isPlaying)
                when {
                    // playWhenReady is checked rather than isPlaying, so a buffering or ended
                    // player outside hours is still paused.
                    !openNow && player.playWhenReady -> {
                        logger.log("playback", "Fora do hor\u00e1rio de funcionamento: \u00e1udio pausado.")
                        player.pause()
                    }
                    // This requires a non-empty queue. prepare() covers a player left idle by
                    // stop().
                    openNow && !settings.programmingPaused.value
                        && !player.playWhenReady && player.mediaItemCount > 0 -> {
                        logger.log("playback", "Hor\u00e1rio de funcionamento: \u00e1udio retomado.")
                        player.prepare(); player.play()
                    }
                }
                if (openNow != wasOpen) {
                    wasOpen = openNow; publishNowPlaying(true)
                }
            }
        }
    }

    /**
     * Grava a música que toca agora (id, título, posição) e, quando pedido,
     * dispara um heartbeat ao servidor.
     */
    internal fun publishNowPlaying(transition: Boolean) {
        val item = player.currentMediaItem
        settings.nowPlaying =
            item?.let {
                NowPlayingInfo(
                    mediaId = libraryMediaId(it),
                    title = it.mediaMetadata.title?.toString().orEmpty(),
                    type = it.mediaMetadata.artist?.toString().orEmpty().lowercase(),
                    playing = player.isPlaying,
                    closed = !isOpenNow(),
                    scheduleItemId = it.mediaId.toLongOrNull(),
                    startedAtMs = System.currentTimeMillis() - player.currentPosition.coerceAtLeast(0),
                    artist = it.mediaMetadata.extras?.getString(EXTRA_ARTIST).orEmpty()
                )
            }
        // No máximo um heartbeat imediato a cada 30 s.
        val now = SystemClock.elapsedRealtime()
        // Elapsed realtime is immune to clock changes. Because lastNowPlayingPush starts at 0, a
        // transition in the first 30 s after boot sends no heartbeat.
        if (transition && authManager.isAuthenticated() && now - lastNowPlayingPush >= SyncConstants.NOW_PLAYING_MIN_INTERVAL_MS) {
            lastNowPlayingPush = now
            WorkScheduler.heartbeatNow(applicationContext)
        }
    }

    /**
     * Comandos remotos persistidos nas configurações: trava de programação,
     * volume, configuração de volume, percentual de anúncios e reinício.
     */
    private fun observeRemoteControls() {
        scope.launch {
            // Only a pause acts on the first value the flow replays, because onCreate already set
            // playWhenReady from the same flag.
            settings.programmingPaused.collect(
                PlaybackToggleCollector(Ref.BooleanRef().apply { element = true }, this@AudioPlayerService)
            )
        }
        scope.launch {
            settings.volumePercent.collect(VolumeStepCollector(this@AudioPlayerService))
        }
        scope.launch {
            audioVolumeStore.config.collect(VolumeConfigCollector(this@AudioPlayerService))
        }
        scope.launch {
            settings.userAdsPercent.collect(VolumeStepCollector(this@AudioPlayerService))
        }
        scope.launch {
            settings.restartRequests.collect(RestartAudioCollector(this@AudioPlayerService))
        }
    }

    /**
     * Enquanto autenticado, pede heartbeat, sync e o feed de avisos; o
     * intervalo vem de heartbeatIntervalSec (padrão 5 min), com jitter.
     */
    private fun startPolling() {
        scope.launch {
            while (isActive) {
                // The loop keeps sleeping while logged out and starts polling as soon as
                // authentication appears.
                if (authManager.isAuthenticated()) {
                    WorkScheduler.heartbeatNow(applicationContext)
                    WorkScheduler.syncNow(applicationContext)
                    notifyCoordinator.pollFeed()
                }
                // For example, 60 s gives 60_000 ms, and zero or negative falls back to 300_000
                // ms. The random source yields 0 until it.
                val interval = if (settings.heartbeatIntervalSec > 0)
                    settings.heartbeatIntervalSec * 1000L else SyncConstants.DEFAULT_HEARTBEAT_INTERVAL_MS
                delay(PollJitter.next(interval, RandomLongPicker))
            }
        }
    }

    /**
     * Reaplica a playlist quando mudam o login, as faixas tocáveis ou a
     * trava de programação.
     */
    private fun observePlaylist() {
        // Leitura e filtragem das faixas no IO.
        val playable: kotlinx.coroutines.flow.Flow<List<PlayableRow>> =
            PlaylistFilterFlow(playerDao.observePlayable(), this)
                .flowOn(Dispatchers.IO)
        scope.launch {
            // A logged-out user or an active programming lock maps to an empty list.
            combine(
                authManager.authenticated,
                playable,
                settings.programmingLock,
            ) { loggedIn, rows, lock -> PlaylistGate()(loggedIn, rows, lock) }
                .distinctUntilChanged()
                .collect(PlaylistApplier(this@AudioPlayerService))
        }
    }

    /**
     * Monta a fila a partir das linhas tocáveis. Playlist vazia para e limpa
     * o player; senão insere só as faixas novas ou reconstrói a fila,
     * preservando a faixa atual quando ela continua agendada.
     */
    internal fun applyPlaylist(rows: List<PlayableRow>) {
        // Empty rows, including every logged-out state, stop and clear the player and clear
        // now-playing.
        if (rows.isEmpty()) {
            player.stop()
            player.clearMediaItems()
            settings.nowPlaying = null
            return
        }
        val items = rows.map { row ->
            MediaItem.Builder()
                .setMediaId(row.scheduleItemId.toString())
                .setUri(Uri.fromFile(File(row.localPath)))
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(row.name)
                        // O tipo da faixa vai no campo artista.
                        .setArtist(row.type.uppercase())
                        .setExtras(Bundle().apply {
                            // The library id lives in extras because the artist field holds the
                            // type; libraryMediaId reads it back.
                            putLong(EXTRA_LIBRARY_ID, row.mediaId)
                            putString(EXTRA_ARTIST, row.artist)
                        })
                        .build()
                )
                .build()
        }
        // Progressive insertion is tried first. The queue is rebuilt only when ProgressivePlan
        // returns null for the missing indices.
        if (insertNewOnly(items)) return

        val currentScheduleItemId = player.currentMediaItem?.mediaId?.toLongOrNull()
        val currentLibraryId = libraryMediaId(player.currentMediaItem)
        val currentIndex = player.currentMediaItemIndex.coerceAtLeast(0)
        val keepIndex = QueueAnchor.resolve(
            currentScheduleItemId,
            currentLibraryId,
            currentIndex,
            player.mediaItemCount,
            rows.map { QueueAnchor.Entry(it.scheduleItemId, it.mediaId) },
        )
        // Captured before setMediaItems, which resets the position.
        val keepPosition = player.currentPosition
        // A negative index means the current track is no longer in the new rows.
        if (keepIndex >= 0) {
            // Música atual ainda faz parte da nova fila: mantém faixa e posição.
            player.setMediaItems(items, keepIndex, keepPosition)
        } else {
            // Música atual saiu da fila: escolhe um novo início.
            val startIndex = StartPicker.pick(
                rows.map { it.type },
                rows.map { it.mediaId },
                lastStartMediaId(), StartPicker.OPENING_WINDOW, RandomIndexPicker,
            )
            // Stored before the queue is replaced, so the next rebuild can avoid starting on the
            // same media.
            rememberStartMediaId(rows[startIndex].mediaId)
            player.setMediaItems(items, startIndex, 0L)
        }
        player.prepare()
        playIfOpen()
    }

    /**
     * Insere na fila só as faixas novas, sem mexer na atual.
     * True = resolvido assim (não reconstrói a fila).
     */
    private fun insertNewOnly(items: List<MediaItem>): Boolean {
        val current = (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId }
        val missing = ProgressivePlan.missingIndices(current, items.map { it.mediaId })
            ?: return false
        // Each index is a position in items, and the item is added at that same position in the
        // player's queue; the current item is not reloaded.
        missing.forEach { ix -> player.addMediaItem(ix, items[ix]) }
        return true
    }

    /** Última mídia usada como início da fila, para o próximo início variar. */
    private fun lastStartMediaId(): Long? {
        // -1 marks an empty value, and any negative stored id is treated as none.
        return getSharedPreferences("mrc_start", MODE_PRIVATE).getLong("last_media", -1)
            .takeIf { it >= 0 }
    }

    private fun rememberStartMediaId(id: Long) {
        getSharedPreferences("mrc_start", MODE_PRIVATE).edit().putLong("last_media", id).apply()
    }

    /** Troca manual para a próxima faixa permitida, pedida por um controlador. */
    private fun requestManualSkip(expectedItemId: String?): SkipResult {
        // Every non-OK path and the catch release the gate; on OK it stays held after the seek.
        if (!skipGate.tryAcquire()) return SkipResult.BUSY
        return try {
            val skipPlan = ManualSkipPolicy.plan(
                ExoSkipPlaylist(),
                player.currentMediaItemIndex,
                isOpenNow(),
                expectedItemId,
            )
            if (skipPlan.result != SkipResult.OK) {
                skipGate.release()
                // STALE results are not logged.
                if (skipPlan.result != SkipResult.STALE) {
                    logger.log("playback", "Troca manual não realizada: ${skipPlan.result.name}.", "info", libraryMediaId(player.currentMediaItem))
                }
                // Mídia indisponível: pede nova sincronização.
                if (skipPlan.result == SkipResult.UNAVAILABLE) WorkScheduler.syncNow(applicationContext)
                return skipPlan.result
            }
            // Read before the seek, so this is the item being left. A non-music type here means an
            // advertisement was skipped.
            val target = player.currentMediaItem
            if (!ManualSkipPolicy.isMusic(target?.mediaMetadata?.artist?.toString().orEmpty()))
                logger.log("playback", "Anúncio pulado pelo cliente: ${target?.mediaMetadata?.title ?: "?"}.", "warning", libraryMediaId(target))
            if (player.playbackState == Player.STATE_IDLE) player.prepare()
            player.seekToDefaultPosition(skipPlan.targetIndex)
            SkipResult.OK
        } catch (e: Exception) {
            skipGate.release()
            logger.log("error", "Falha na troca manual: ${e.javaClass.simpleName}", "error", libraryMediaId(player.currentMediaItem))
            SkipResult.ERROR
        }
    }

    /** Tela de programação: toca a faixa escolhida pelo cliente. */
    private fun requestJump(targetItemId: String?): SkipResult {
        if (!skipGate.tryAcquire()) return SkipResult.BUSY
        return try {
            val jumpPlan = ManualSkipPolicy.planJump(
                ExoSkipPlaylist(),
                player.currentMediaItemIndex,
                isOpenNow(),
                targetItemId,
            )
            if (jumpPlan.result != SkipResult.OK) {
                skipGate.release()
                // Mídia indisponível: pede nova sincronização.
                if (jumpPlan.result == SkipResult.UNAVAILABLE) WorkScheduler.syncNow(applicationContext)
                return jumpPlan.result
            }
            // On the same index no seek happens and no transition will fire, so the gate is
            // released here instead.
            if (jumpPlan.targetIndex != player.currentMediaItemIndex) {
                if (player.playbackState == Player.STATE_IDLE) player.prepare()
                player.seekToDefaultPosition(jumpPlan.targetIndex)
                logger.log("playback", "Música escolhida pelo cliente na Programação.", "info", libraryMediaId(player.currentMediaItem))
            } else {
                skipGate.release()
            }
            // Escolher uma faixa também libera a trava de programação.
            if (!player.playWhenReady) {
                settings.setProgrammingPaused(false)
                playIfOpen()
            }
            SkipResult.OK
        } catch (e: Exception) {
            skipGate.release()
            logger.log("error", "Falha ao tocar a música escolhida: ${e.javaClass.simpleName}", "error", libraryMediaId(player.currentMediaItem))
            SkipResult.ERROR
        }
    }

    /**
     * Uma mídia com defeito não para a programação: registra o erro, marca
     * a mídia como corrompida quando for o caso e segue para a próxima faixa.
     */
    private fun handlePlayerError(error: PlaybackException) {
        // The id is read before skipping, so the failing media is the one logged and marked.
        val mediaId = libraryMediaId(player.currentMediaItem)
        logger.log("error", "Erro ExoPlayer: ${error.errorCodeName}", "error", mediaId)
        if (mediaId != null && error.errorCode in CORRUPTION_CODES) {
            // The mark is written on IO, and a sync is requested for the affected media.
            scope.launch(Dispatchers.IO) { playerDao.markMediaAsCorrupted(mediaId) }
            WorkScheduler.syncNow(applicationContext)
        }
        scope.launch {
            // The one-second delay keeps a run of failing files from retrying faster than once a
            // second.
            delay(1_000)
            if (player.hasNextMediaItem()) {
                // This calls the ExoPlayer directly, bypassing SkipGuardPlayer and skipGate.
                player.seekToNextMediaItem()
            }
            player.prepare()
            playIfOpen()
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        // Aceita o próprio app, processos do sistema e controladores conhecidos.
        val packageName = controllerInfo.packageName
        val isSelf = packageName == this@AudioPlayerService.packageName
        // UIDs below FIRST_APPLICATION_UID belong to system processes. Returning null rejects the
        // controller.
        val isSystem = controllerInfo.uid < Process.FIRST_APPLICATION_UID
        val isKnown = packageName in setOf(
            "com.android.systemui",
            "com.android.bluetooth",
            "com.google.android.googlequicksearchbox",
            "com.google.android.projection.gearhead",
        )
        return if (isSelf || isSystem || isKnown) mediaSession else null
    }

    /** Fechar a tarefa do app não interrompe a programação. */
    override fun onTaskRemoved(rootIntent: Intent?) {
    }

    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        // Sem fila ou com o player parado, não atualiza a notificação.
        val player = session.player
        // An idle player or empty queue returns before super, so no notification is posted for it.
        if (player.playbackState == Player.STATE_IDLE || player.mediaItemCount == 0) return
        try {
            // The caller's flag is replaced by true. Any exception is logged as a warning, so a
            // failed notification update does not stop the service.
            super.onUpdateNotification(session, true)
        } catch (e: Exception) {
            logger.log("error", "Notificação do player não atualizada: ${e.javaClass.simpleName}", "warning")
        }
    }

    /**
     * Insertion work is stopped and holders are cleared before their players are released. The
     * scope is cancelled before player.release() so collectors stop touching the player.
     */
    override fun onDestroy() {
        insertionCoordinator.interrupt("service_stopped")
        insertionEngineHolder.engine = null
        musicDucker.restoreAll()
        volumeControllerHolder.controller = null
        if (::volumeController.isInitialized) volumeController.release()
        manualPlayer?.release()
        manualPlayer = null
        scope.cancel()
        player.release()
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }

    /**
     * A missing extra or a negative id yields null.
     */
    private fun libraryMediaId(item: MediaItem?): Long? =
        item?.mediaMetadata?.extras
            ?.getLong(EXTRA_LIBRARY_ID, -1)
            ?.takeIf { it >= 0 }

    private companion object {
        /**
         * Erros de arquivo ausente, sem permissão ou com defeito
         * (container inválido/não suportado, falha de decodificação).
         */
        val CORRUPTION_CODES = setOf(
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
            PlaybackException.ERROR_CODE_IO_NO_PERMISSION,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            PlaybackException.ERROR_CODE_DECODING_FAILED
        )

        /** Id da mídia na biblioteca, guardado nos extras do MediaItem. */
        const val EXTRA_LIBRARY_ID = "library_media_id"

        const val EXTRA_ARTIST = "mrc_artist_name"
    }

    private inner class ExoSkipPlaylist : SkipPlaylist {
        override val size: Int get() = player.mediaItemCount
        override fun itemId(index: Int): String = player.getMediaItemAt(index).mediaId
        override fun type(index: Int): String = player.getMediaItemAt(index).mediaMetadata.artist?.toString().orEmpty()
        /**
         * File existence is checked at call time, so a file deleted after queueing counts as
         * unplayable.
         */
        override fun isPlayable(index: Int): Boolean =
            player.getMediaItemAt(index).localConfiguration?.uri?.path?.let(::File)?.exists() == true
    }
}
