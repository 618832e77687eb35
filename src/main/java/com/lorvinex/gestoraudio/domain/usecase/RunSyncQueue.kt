/*
 * Starts one coroutine per queued schedule item, each running syncQueueItem, then suspends until
 * every one finishes and returns their results in queue order. All workers receive the same Ref
 * counters, flags, mutable lists and sets, semaphore and mutexes, so what one worker records
 * through them stays visible to the caller after awaitAll. An empty queue returns an empty list at
 * once.
 */
package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity
import com.lorvinex.gestoraudio.data.models.network.PlaylistInfoDto
import com.lorvinex.gestoraudio.data.models.network.ScheduleItemDto
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

// Starts one async worker per queued item, then awaits all of them
internal suspend fun CoroutineScope.runSyncQueue(
    queue: List<ScheduleItemDto>,
    permits: Semaphore,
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
    insufficientStorage: Ref.BooleanRef
) = queue.map { dto ->
    async {
        // Each async call starts straight away, so how many run at once depends on how
        // syncQueueItem uses permits. If any worker throws, awaitAll rethrows that failure.
        syncQueueItem(permits, dto, syncDataUseCase, hashLocks, state, filesSynced, bytesSynced, entities, progressive,
            published, publishedTotal, firstBatch, filesTotal, scheduleItems, publishedMedia, insertedIdx, configPlaylist, filesFailed, insufficientStorage)
    }
}.awaitAll()
