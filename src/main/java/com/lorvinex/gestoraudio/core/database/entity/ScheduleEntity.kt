package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The parent row of a schedule's items (schedule_items.scheduleId).
 */
@Entity(tableName = "schedules")
data class ScheduleEntity(
    @PrimaryKey val scheduleId: Long
)
