package com.lorvinex.gestoraudio.core.database.model

import androidx.room.ColumnInfo

/** Fila aplanada lista para el reproductor. */
data class PlayableRow(
    @ColumnInfo(name = "id") val scheduleItemId: Long,
    val position: Int,
    val mediaId: Long,
    val name: String,
    @ColumnInfo(name = "trackType") val type: String,
    val localPath: String,
    @ColumnInfo(name = "duration") val durationSec: Int = 0,
    val artist: String = "",
)
