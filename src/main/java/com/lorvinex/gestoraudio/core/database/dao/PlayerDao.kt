/*
 * Room data access for a playback schedule and its media, exposing ordered playable items as a
 * Flow, counts by the playable flag, and transactional writes. Writes follow one order: media rows
 * are upserted, parent schedule rows are inserted so the items' foreign key resolves, then the
 * items are inserted. A full replace first clears the old items and finally drops media that no
 * item references by sha256.
 */
package com.lorvinex.gestoraudio.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.ScheduleEntity
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity
import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import kotlinx.coroutines.flow.Flow

/**
 * DAO unificado para la instancia de reproducción (schedule y media).
 */
@Dao
abstract class PlayerDao {
    @Transaction
    @Query("SELECT * FROM schedule_items WHERE playable = 1 ORDER BY order_index ASC")
    abstract fun observePlayable(): Flow<List<PlayableRow>>

    @Query("SELECT * FROM media ORDER BY sha256 ASC")
    abstract suspend fun getAllMedia(): List<MediaEntity>

    /**
     * Limpia el schedule antiguo, inserta el nuevo y elimina media huérfanos de forma atómica.
     */
    @Transaction
    open suspend fun replaceScheduleAtomically(
        newItems: List<ScheduleItemEntity>,
        allMedia: List<MediaEntity>,
    ) {
        // Old items go first so that the orphan cleanup at the end judges media only against
        // newItems.
        clearSchedule()
        if (allMedia.isNotEmpty()) upsertMedia(allMedia)
        // Parent rows come from distinct IDs, so items with scheduleId 5, 5 and 7 yield two
        // ScheduleEntity rows.
        insertSchedules(newItems.map { it.scheduleId }.distinct().map(::ScheduleEntity))
        if (newItems.isNotEmpty()) insertScheduleItems(newItems)
        // Runs last so it sees the new items, which means any media in allMedia that no new item
        // references is deleted again here.
        deleteUnreferencedMedia()
    }

    @Transaction
    open suspend fun appendToSchedule(
        newItems: List<ScheduleItemEntity>,
        newMedia: List<MediaEntity>,
    ) {
        // Appending keeps the existing items and skips orphan cleanup, so newMedia that no item
        // references stays stored until a replace.
        if (newMedia.isNotEmpty()) upsertMedia(newMedia)
        insertSchedules(newItems.map { it.scheduleId }.distinct().map(::ScheduleEntity))
        if (newItems.isNotEmpty()) insertScheduleItems(newItems)
    }

    @Transaction
    open suspend fun clearAll() {
        // Only schedule_items and media are emptied here, and the rows written by insertSchedules
        // remain.
        clearSchedule()
        deleteAllMedia()
    }

    @Query("SELECT COUNT(*) FROM schedule_items WHERE playable = 1")
    abstract suspend fun getPlayableCount(): Int

    @Query("SELECT COUNT(*) FROM schedule_items")
    abstract suspend fun getScheduleCount(): Int

    @Query("SELECT COUNT(*) FROM schedule_items WHERE playable = 0")
    abstract suspend fun getBrokenCount(): Int

    @Query("UPDATE media SET is_corrupted = 1 WHERE id = :id")
    abstract suspend fun markMediaAsCorrupted(id: Long)

    @Query("DELETE FROM schedule_items")
    abstract suspend fun clearSchedule()

    @Query("DELETE FROM media")
    abstract suspend fun deleteAllMedia()

    /**
     * On conflict, SQLite's REPLACE deletes the existing row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertMedia(media: List<MediaEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertScheduleItems(items: List<ScheduleItemEntity>)

    /**
     * The parent rows the items' foreign key needs. IGNORE, not REPLACE: replacing a schedule row
     * would delete its items through CASCADE.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertSchedules(schedules: List<ScheduleEntity>)

    /**
     * When schedule_items is empty, the subquery returns nothing and every media row is deleted.
     */
    @Query(
        "DELETE FROM media WHERE sha256 NOT IN (SELECT sha256 FROM schedule_items)",
    )
    abstract suspend fun deleteUnreferencedMedia()
}
