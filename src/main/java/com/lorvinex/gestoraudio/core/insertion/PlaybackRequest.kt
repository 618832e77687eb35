package com.lorvinex.gestoraudio.core.insertion

/** Petición de reproducción entregada a un [InsertionPlaybackEngine]. */
data class PlaybackRequest(
    val sessionId: String,
    val filePath: String,
    val title: String,
    val expectedDurationSec: Int,
    /** Tipo de inserción; se usa para elegir el volumen de reproducción.
     * Puede ser null. */
    val type: String? = null,
)
