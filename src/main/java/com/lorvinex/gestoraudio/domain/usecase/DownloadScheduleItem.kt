/*
 * Downloads one schedule item's media file while holding a permit from the shared semaphore, then
 * records the outcome in state that every concurrent download shares. The file is fetched under a
 * mutex keyed by content hash, and the counters and entity list are then updated under a single
 * state mutex. On success the code adds a READY entity and may publish a progressive batch. On
 * failure it counts and logs the error and returns early. All items of one sync must share the
 * same permits, hashLocks, state and Ref objects for the counts to add up.
 */
package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaStatus
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity
import com.lorvinex.gestoraudio.core.storage.InsufficientStorageException
import com.lorvinex.gestoraudio.core.sync.ProgressivePlan
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.data.models.network.PlaylistInfoDto
import com.lorvinex.gestoraudio.data.models.network.ScheduleItemDto
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

/**
 * Baixa um item da agenda sob uma permissão de [permits].
 * Itens com o mesmo hash são serializados pelo mesmo lock.
 */
internal suspend fun SyncDataUseCase.downloadScheduleItem(
    permits: Semaphore,
    item: ScheduleItemDto,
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
    scheduleItems: List<ScheduleItemEntity>,
    publishedMedia: HashSet<Long>,
    insertedIdx: HashSet<Int>,
    configPlaylist: PlaylistInfoDto,
    filesFailed: Ref.IntRef,
    insufficientStorage: Ref.BooleanRef,
) = permits.withPermit {
    val mediaId = item.mediaId
    // The hash is lowercased so that "ABC" and "abc" map to the same mutex; the non-null assertion
    // makes a missing hash or url throw before any lock is taken.
    val hash = item.hash!!.lowercase()
    val ext = extensionOf(item)
    val url = item.url!!

    // Dedup por hash: itens com o mesmo conteúdo aguardam o mesmo lock.
    val fileResult = hashLocks.getOrPut(hash) { Mutex() }.withLock {
        // The fetch runs while the hash mutex is held, so a second item with the same hash waits
        // until the first has finished; the Result carries the local file path.
        fetchWithRetry(hash, ext, url)
    }
    // Lock único para a atualização compartilhada (contadores + lista).
    state.withLock {
        // The success branch reads the file size from disk and counts it into bytesSynced.
        fileResult.fold(
            onSuccess = { path ->
                filesSynced.element++
                bytesSynced.element += File(path).length()
                entities += MediaEntity(
                    mediaId = mediaId,
                    name = item.name ?: "Mídia $mediaId",
                    fileHash = hash,
                    fileUrl = url,
                    format = ext,
                    duration = item.duration.toInt(),
                    type = item.type ?: "music",
                    localPath = path,
                    status = MediaStatus.READY,
                    artist = item.artist?.trim().orEmpty(),
                )
                if (progressive && ProgressivePlan.shouldPublish(
                        published = published.element,
                        readyMusic = readyMusic(entities),
                        readyTotal = entities.size,
                        publishedTotal = publishedTotal.element,
                        firstBatch = firstBatch,
                    )
                ) {
                    // readyMusic and readyTotal are measured after the new entity is appended, and
                    // publishing happens inside the state lock, so no other download can change
                    // the list mid-check.
                    entities.publish(scheduleItems, published, publishedMedia, publishedTotal, insertedIdx, configPlaylist)
                }
            },
            onFailure = { error ->
                filesFailed.element++
                if (error is InsufficientStorageException) insufficientStorage.element = true
                logger.log(
                    event = "sync",
                    message = "DOWNLOAD_FAILED — mídia $mediaId: ${error.message}",
                    status = "error",
                    mediaId = mediaId,
                )
                // Uma falha não emite progresso nem registra conclusão.
                return@withLock
            },
        )
        // This is reached only on success. For example, the third success out of ten emits
        // Downloading(3, 10, published).
        syncStateHolder.emit(SyncState.Downloading(filesSynced.element, filesTotal.element, published.element))
        logger.log(
            event = "sync",
            message = "DOWNLOAD_COMPLETED — mídia $mediaId (${item.name}).",
            mediaId = mediaId,
        )
    }
}
