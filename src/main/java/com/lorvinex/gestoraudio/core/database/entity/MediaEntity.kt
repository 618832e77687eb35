/*
 * Room row for the media table, keyed by a caller-supplied media id, holding file hash, remote and
 * local location, and a MediaStatus.
 */
package com.lorvinex.gestoraudio.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Property and column names differ here: mediaId is stored as id and fileHash as sha256, so raw
 * queries must use the column names.
 */
@Entity(tableName = "media")
data class MediaEntity(
    @PrimaryKey @ColumnInfo(name = "id") val mediaId: Long,
    val name: String,
    @ColumnInfo(name = "sha256") val fileHash: String,
    val fileUrl: String,
    val format: String,
    val duration: Int,
    val type: String,
    val localPath: String?,
    val status: MediaStatus,
    val artist: String = "",
    @ColumnInfo(name = "is_corrupted") val isCorrupted: Boolean = false
)
