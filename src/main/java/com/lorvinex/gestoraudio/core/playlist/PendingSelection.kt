package com.lorvinex.gestoraudio.core.playlist

/** Seleção pendente de confirmação do servidor. */
data class PendingSelection(
    val playlistId: Long,
    val requestId: String,
    val baseVersion: Int,
    val createdAtMs: Long,
)
