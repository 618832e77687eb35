package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table registered in GestorDatabase; no DAO reads or writes it yet.
 */
@Entity(tableName = "playlist_items")
data class PlaylistItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)
