/*
 * Room row for the player_logs table, recording one player event with optional media and player
 * identifiers.
 */
package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert; createdAt is stored in the timestamp column and
 * defaults to construction time.
 */
@Entity(tableName = "player_logs")
data class LogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val event: String,
    val mediaId: Long?,
    val message: String,
    val status: String = "info",
    @ColumnInfo(name = "timestamp") val createdAt: Long = System.currentTimeMillis(),
    val playerUuid: String? = null,
    val synced: Boolean = false
)
