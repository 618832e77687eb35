package com.lorvinex.gestoraudio.core.playlist

/**
 * Estado completo que el StateFlow expone a la UI.
 */
data class PlaylistSnapshot(
    val catalog: List<PlaylistInfo> = emptyList(),
    val catalogAtMs: Long = 0L,
    val confirmed: SelectionInfo? = null,
    val pending: PendingSelection? = null,
)
