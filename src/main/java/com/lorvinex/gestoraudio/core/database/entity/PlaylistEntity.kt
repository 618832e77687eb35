package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table registered in GestorDatabase; no DAO reads or writes it yet.
 */
@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey val id: Long
)
