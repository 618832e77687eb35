package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaStatus
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity
import com.lorvinex.gestoraudio.core.insertion.sha256
import com.lorvinex.gestoraudio.core.insertion.toHex
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeStore
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.IdentityChange
import com.lorvinex.gestoraudio.core.session.PlayerLocalState
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import com.lorvinex.gestoraudio.core.storage.InsufficientStorageException
import com.lorvinex.gestoraudio.core.sync.ProgressivePlan
import com.lorvinex.gestoraudio.core.sync.SyncConstants
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder
import com.lorvinex.gestoraudio.core.util.TimeUtils
import com.lorvinex.gestoraudio.data.models.network.ApiEnvelope
import com.lorvinex.gestoraudio.data.models.network.ConfigData
import com.lorvinex.gestoraudio.data.models.network.PlaylistInfoDto
import com.lorvinex.gestoraudio.data.models.network.ScheduleItemDto
import com.lorvinex.gestoraudio.data.models.network.SyncCompleteRequest
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Sincroniza a programação do player com o servidor:
 * config → agenda (com a versão local) → mídias faltantes → downloads verificados por SHA-256
 * (música primeiro, publicada aos poucos conforme o [ProgressivePlan]) → agenda gravada →
 * arquivos órfãos apagados → `sync-complete`.
 *
 * O [SyncStateHolder] termina em Success, Failed (erro do servidor ou arquivo não baixado) ou
 * Offline (sem conexão com o servidor).
 */
class SyncDataUseCase @Inject constructor(
    private val api: GestorAudioApi,
    private val playerDao: PlayerDao,
    private val authManager: AuthManager,
    private val storage: AudioStorageManager,
    private val settings: SettingsStore,
    internal val logger: AppLogger,
    private val localState: PlayerLocalState,
    internal val syncStateHolder: SyncStateHolder,
    private val audioVolume: AudioVolumeStore,
    private val playlists: PlaylistRepository,
    private val preferences: PreferencesRepository,
) {

    /** Falha só se a programação não ficou completa; o estado final fica no [SyncStateHolder]. */
    suspend operator fun invoke(): Result<Unit> = withContext(Dispatchers.IO) {
        // One sync at a time in the process: the periodic and the immediate work, and the Home
        // button, would otherwise write the same files and replace the schedule together.
        running.withLock {
            syncStateHolder.emit(SyncState.Checking)
            try {
                sync()
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                // No answer from the server at all (connection refused, timeout, DNS).
                syncStateHolder.emit(SyncState.Offline)
                logger.log("sync", "SYNC_OFFLINE — ${e.message}", "warning")
                Result.failure(e)
            } catch (e: Exception) {
                fail(e.message ?: e.javaClass.simpleName)
            }
        }
    }

    private suspend fun sync(): Result<Unit> {
        val startedAt = System.currentTimeMillis()
        // Limpeza pedida quando o servidor encerrou a sessão do aparelho.
        if (authManager.consumeLocalReset()) localState.wipe()

        val config = api.getConfig().envelope("config").data ?: error("config: sem dados")
        applyConfig(config)

        val scheduleEnvelope = api.getSchedule(settings.scheduleVersion).envelope("schedule")
        if (scheduleEnvelope.upToDate) {
            settings.markSynced()
            syncStateHolder.emit(SyncState.Success(0, settings.scheduleId))
            return Result.success(Unit)
        }
        val schedule = scheduleEnvelope.data ?: error("schedule: sem dados")
        val scheduleId = schedule.scheduleId ?: config.scheduleId ?: 0L
        val dtos = schedule.items.orEmpty().sortedWith(ScheduleItemPositionComparator())

        // Media already on the device, unchanged and still on disk, is not downloaded again.
        val known = playerDao.getAllMedia()
            .filter { it.status == MediaStatus.READY && !it.isCorrupted && storage.exists(it.localPath) }
        val needed = dtos.mapNotNull { it.hash?.lowercase() }.toSet()
        // Starts with the known media the new schedule uses; each download adds its own.
        val entities = known.filter { it.fileHash.lowercase() in needed }.toMutableList()
        val missing = api.getMedia(known.map { it.fileHash }).envelope("media").data?.media.orEmpty()
        val queue = ProgressivePlan.downloadOrder(missing, musicItemFilter)

        // Every item of the new schedule, in playback order; publish fills in the file of each one
        // whose media is ready.
        val scheduleItems = dtos.mapIndexed { index, dto ->
            ScheduleItemEntity(
                scheduleId = scheduleId,
                mediaId = dto.mediaId,
                position = dto.position,
                startTimeOffset = dto.startTime.toInt(),
                duration = dto.duration.toInt(),
                trackType = dto.type ?: "music",
                orderIndex = index,
                sha256 = dto.hash?.lowercase().orEmpty(),
                playable = false,
                name = dto.name ?: "Mídia ${dto.mediaId}",
                localPath = "",
                artist = dto.artist?.trim().orEmpty(),
            )
        }.toMutableList()

        val configPlaylist = config.playlist ?: PlaylistInfoDto()
        val hasPlayable = playerDao.getPlayableCount() > 0
        val progressive = ProgressivePlan.useProgressive(
            hasPlayable, queue.size, switching = configPlaylist.id != settings.loadedPlaylistId,
        )
        val firstBatch = ProgressivePlan.firstBatch(hasPlayable, dtos.count(musicItemFilter))

        val filesSynced = Ref.IntRef()
        val bytesSynced = Ref.LongRef()
        val filesFailed = Ref.IntRef()
        val filesTotal = Ref.IntRef().apply { element = queue.size }
        val published = Ref.BooleanRef()
        val publishedTotal = Ref.IntRef()
        val insufficientStorage = Ref.BooleanRef()
        val publishedMedia = HashSet<Long>()
        val insertedIdx = HashSet<Int>()
        if (queue.isNotEmpty()) syncStateHolder.emit(SyncState.Downloading(0, queue.size))
        coroutineScope {
            runSyncQueue(
                queue, Semaphore(ProgressivePlan.PARALLEL_DOWNLOADS), this@SyncDataUseCase, ConcurrentHashMap(), Mutex(),
                filesSynced, bytesSynced, entities, progressive, published, publishedTotal, firstBatch, filesTotal,
                scheduleItems, publishedMedia, insertedIdx, configPlaylist, filesFailed, insufficientStorage,
            )
        }

        syncStateHolder.emit(SyncState.Validating)
        // A known file removed meanwhile is no longer ready.
        entities.removeAll { !storage.exists(it.localPath) }

        syncStateHolder.emit(SyncState.Applying)
        // The rest of the ready items (all of them when nothing was published yet, which replaces
        // the old schedule), then the items whose file is missing, stored as not playable.
        entities.publish(scheduleItems, published, publishedMedia, publishedTotal, insertedIdx, configPlaylist)
        val notReady = scheduleItems.filterIndexed { index, _ -> index !in insertedIdx }
        if (notReady.isNotEmpty()) playerDao.appendToSchedule(notReady, emptyList())
        settings.scheduleId = scheduleId
        storage.deleteOrphans(entities.mapNotNull { it.localPath }.toSet())

        val complete = filesFailed.element == 0
        val report = api.syncComplete(
            SyncCompleteRequest(
                scheduleId = scheduleId,
                status = if (complete) "success" else "partial",
                filesTotal = filesTotal.element,
                filesSynced = filesSynced.element,
                filesFailed = filesFailed.element,
                bytesTotal = entities.sumOf { File(it.localPath.orEmpty()).length() },
                bytesSynced = bytesSynced.element,
                startedAt = TimeUtils.utc(startedAt),
                completedAt = TimeUtils.utc(System.currentTimeMillis()),
            )
        )
        check(report.isSuccessful) { "sync-complete: HTTP ${report.code()}" }
        // The version is kept only for a complete schedule, so the next sync asks again for
        // what failed.
        if (!complete) {
            return fail(
                if (insufficientStorage.element) "Espaço insuficiente para baixar a programação."
                else "${filesFailed.element} arquivo(s) não baixado(s)."
            )
        }
        settings.scheduleVersion = schedule.version ?: 0
        settings.markSynced()
        syncStateHolder.emit(SyncState.Success(filesSynced.element, scheduleId))
        logger.log("sync", "SYNC_COMPLETED — programação $scheduleId v${schedule.version}, ${filesSynced.element} arquivo(s) novo(s).")
        return Result.success(Unit)
    }

    /** Aplica a configuração do player recebida em `GET config`; campos ausentes ficam como estão. */
    private suspend fun applyConfig(config: ConfigData) {
        if (!config.uuid.isNullOrBlank() &&
            authManager.bindPlayer(config.uuid, config.playerCode, config.playerName) == IdentityChange.CHANGED
        ) {
            // Another player now: nothing of the previous one is kept.
            localState.wipe()
        }
        config.clientCode?.let { authManager.saveClientCode(it) }
        config.operatingHours?.let { hours ->
            settings.setOperatingHours(if (hours.timezone.isBlank()) hours.copy(timezone = config.timezone.orEmpty()) else hours)
        }
        config.heartbeatInterval?.let { settings.heartbeatIntervalSec = it }
        config.pauseMode?.let { settings.setPauseUntilPlay(it == PAUSE_UNTIL_PLAY) }
        config.clientName?.let { settings.clientName = it }
        audioVolume.applyRemote(config.audioSettings)
        config.playlistSelection?.let { playlists.onConfigSelection(it.toInfo()) }
        // Choices made offline go out before the schedule is asked for, so it already follows them.
        playlists.flushPending()
        preferences.flushPending()
    }

    private fun fail(reason: String): Result<Unit> {
        syncStateHolder.emit(SyncState.Failed(reason))
        logger.log("sync", "SYNC_FAILED — $reason", "error")
        return Result.failure(Exception(reason))
    }

    /**
     * Baixa a mídia para `media/<hash>.<ext>`, conferindo o SHA-256, com até
     * [SyncConstants.MAX_DOWNLOAD_RETRIES] tentativas. Devolve o caminho do arquivo.
     */
    internal suspend fun fetchWithRetry(hash: String, ext: String, url: String): Result<String> {
        val target = storage.mediaFile(hash, ext)
        // Another item with the same content (same hash lock) may have written it already.
        if (target.isFile && sha256(target) == hash) return Result.success(target.path)
        var last: Exception = IOException("Download não tentado.")
        for (attempt in 1..SyncConstants.MAX_DOWNLOAD_RETRIES) {
            try {
                return Result.success(download(url, target, hash))
            } catch (e: CancellationException) {
                throw e
            } catch (e: InsufficientStorageException) {
                // Trying again would not free any space.
                return Result.failure(e)
            } catch (e: Exception) {
                last = e
            }
            if (attempt < SyncConstants.MAX_DOWNLOAD_RETRIES) delay(RETRY_DELAY_MS * attempt)
        }
        return Result.failure(last)
    }

    /** Grava em `.part` e só renomeia para o destino se o SHA-256 conferir. */
    private suspend fun download(url: String, target: File, hash: String): String {
        val response = api.downloadMediaFile(url)
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            response.errorBody()?.close()
            throw IOException("HTTP ${response.code()}")
        }
        val part = File(target.path + ".part")
        val digest = MessageDigest.getInstance("SHA-256")
        body.use {
            storage.requireSpace(it.contentLength().coerceAtLeast(0L))
            it.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(SyncConstants.IO_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        val actual = digest.digest().toHex()
        if (actual != hash || !part.renameTo(target)) {
            part.delete()
            throw IOException(if (actual != hash) "SHA-256 não confere ($actual)." else "Não foi possível gravar o arquivo.")
        }
        return target.path
    }

    /** Extensão do arquivo: o `format` do item, senão a da URL, senão mp3. */
    internal fun extensionOf(item: ScheduleItemDto): String =
        (item.format?.takeIf { it.isNotBlank() } ?: item.url.orEmpty().substringAfterLast('/').substringAfterLast('.', ""))
            .lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "mp3" }

    /** Quantas das mídias prontas são música. */
    internal fun readyMusic(entities: List<MediaEntity>): Int = entities.count { it.type == "music" }

    /**
     * Publica os itens da agenda cuja mídia já está pronta e que ainda não foram publicados. A
     * primeira publicação substitui a agenda antiga; as seguintes acrescentam, mantendo os itens
     * que o player já tem na fila.
     */
    internal suspend fun MutableList<MediaEntity>.publish(
        scheduleItems: List<ScheduleItemEntity>,
        published: Ref.BooleanRef,
        publishedMedia: HashSet<Long>,
        publishedTotal: Ref.IntRef,
        insertedIdx: HashSet<Int>,
        configPlaylist: PlaylistInfoDto,
    ) {
        val ready = associateBy { it.fileHash.lowercase() }
        val indices = scheduleItems.indices.filter { it !in insertedIdx && scheduleItems[it].sha256 in ready }
        val items = indices.map { index ->
            scheduleItems[index].let { it.copy(playable = true, localPath = ready.getValue(it.sha256).localPath.orEmpty()) }
        }
        val media = filter { it.mediaId !in publishedMedia }
        if (published.element) {
            playerDao.appendToSchedule(items, media)
        } else {
            playerDao.replaceScheduleAtomically(items, media)
            // From here on the player plays this playlist.
            settings.loadedPlaylistId = configPlaylist.id
            settings.playlistName = configPlaylist.name.orEmpty()
            settings.playlistMode = configPlaylist.mode.orEmpty()
        }
        insertedIdx += indices
        publishedMedia += media.map { it.mediaId }
        publishedTotal.element = size
        published.element = true
    }

    private companion object {
        const val PAUSE_UNTIL_PLAY = "until_play"
        const val RETRY_DELAY_MS = 500L
        val running = Mutex()
    }

    /** Corpo em envelope de uma resposta; erro HTTP ou `success=false` encerram a sincronização. */
    private fun <T> Response<ApiEnvelope<T>>.envelope(what: String): ApiEnvelope<T> {
        val body = body()
        check(isSuccessful && body != null && body.success) { "$what: HTTP ${code()}" }
        return body!!
    }
}

/** Um item da fila de downloads: o [downloadScheduleItem] do caso de uso. */
internal suspend fun syncQueueItem(
    permits: Semaphore,
    dto: ScheduleItemDto,
    syncDataUseCase: SyncDataUseCase,
    hashLocks: ConcurrentHashMap<String, Mutex>,
    state: Mutex,
    filesSynced: Ref.IntRef,
    bytesSynced: Ref.LongRef,
    entities: MutableList<MediaEntity>,
    progressive: Boolean,
    published: Ref.BooleanRef,
    publishedTotal: Ref.IntRef,
    firstBatch: Int,
    filesTotal: Ref.IntRef,
    scheduleItems: MutableList<ScheduleItemEntity>,
    publishedMedia: HashSet<Long>,
    insertedIdx: HashSet<Int>,
    configPlaylist: PlaylistInfoDto,
    filesFailed: Ref.IntRef,
    insufficientStorage: Ref.BooleanRef,
) = syncDataUseCase.downloadScheduleItem(
    permits, dto, hashLocks, state, filesSynced, bytesSynced, entities, progressive, published, publishedTotal,
    firstBatch, filesTotal, scheduleItems, publishedMedia, insertedIdx, configPlaylist, filesFailed, insufficientStorage,
)
