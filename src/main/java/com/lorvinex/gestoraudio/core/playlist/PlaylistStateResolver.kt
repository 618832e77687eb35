package com.lorvinex.gestoraudio.core.playlist

/**
 * Estado visual por fila y aplicación de respuestas con guardas de versión y TTL.
 *
 * Todo es función pura sobre los campos mínimos, sin android.
 */
object PlaylistStateResolver {

    /** TTL duro de una pending. Pasado caduca: descartarla. */
    const val PENDING_TTL_MS: Long = 24 * 60 * 60 * 1000L

    /**
     * Deriva el estado visual de una playlist.
     *
     * @param loadedScheduleId id del schedule que el Player tiene cargado
     *   ahora mismo (0 = nada cargado). Distingue "Activa" (lo sonando) de
     *   "Guardada" (confirmada aguas arriba pero aún no reproducida).
     */
    fun itemState(
        playlistId: Long,
        confirmed: SelectionInfo?,
        pending: PendingSelection?,
        loadedScheduleId: Long,
    ): ItemState {
        // Revoked, none or playlist-less confirmations mark no row.
        val isConfirmed = confirmed?.isActive == true && confirmed.playlistId == playlistId
        // Independent of confirmed, so a row can be both confirmed and pending at once.
        val isPending = pending?.playlistId == playlistId
        // Elvis binds tighter than !=, so a null or 0 scheduleId never counts as loaded, since 0
        // is what loadedScheduleId uses for nothing loaded.
        val isLoaded = isConfirmed && confirmed?.scheduleId ?: 0L != 0L &&
            confirmed?.scheduleId == loadedScheduleId
        return ItemState(confirmed = isConfirmed, pending = isPending, loaded = isLoaded)
    }

    /**
     * Guarda anti-stale: una respuesta se aplica solo si su versión
     * es >= la conocida. Versiones iguales se aplican (idempotente).
     */
    fun shouldApply(stored: SelectionInfo?, incoming: SelectionInfo): Boolean =
        stored == null || incoming.version >= stored.version

    /** true si la pending ha caducado (fuera de su TTL). */
    fun isPendingExpired(pending: PendingSelection, nowMs: Long): Boolean =
        nowMs - pending.createdAtMs > PENDING_TTL_MS ||
            // Reloj hacia atrás: pending "del futuro" = inválida.
            nowMs < pending.createdAtMs - 60_000
}
