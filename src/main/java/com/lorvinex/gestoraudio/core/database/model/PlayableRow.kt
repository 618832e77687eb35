package com.lorvinex.gestoraudio.core.database.model

/** Fila aplanada lista para el reproductor. */
data class PlayableRow(
    val scheduleItemId: Long,
    val position: Int,
    val mediaId: Long,
    val name: String,
    val type: String,
    val localPath: String,
    val durationSec: Int = 0,
    val artist: String = "",
)
