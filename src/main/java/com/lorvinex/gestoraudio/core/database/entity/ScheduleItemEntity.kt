/*
 * Room row for one entry in a schedule, placing a media item at a position, start offset and
 * duration within its parent schedule.
 */
package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a ScheduleEntity row also deletes its items, and inserting an item whose scheduleId has
 * no parent row fails; the index lets lookups by scheduleId avoid a full table scan.
 */
@Entity(
    tableName = "schedule_items",
    foreignKeys = [
        ForeignKey(
            entity = ScheduleEntity::class,
            parentColumns = ["scheduleId"],
            childColumns = ["scheduleId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["scheduleId"])]
)
data class ScheduleItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val scheduleId: Long,
    val mediaId: Long,
    val position: Int,
    val startTimeOffset: Int,
    val duration: Int,
    val trackType: String,
    // The rest copies the item's media, so observePlayable reads this table alone.
    @ColumnInfo(name = "order_index") val orderIndex: Int,
    val sha256: String,
    val playable: Boolean,
    val name: String,
    val localPath: String,
    val artist: String = ""
)
