package com.lorvinex.gestoraudio.core.notify

/**
 * Troca de playlist "só para hoje": guarda o dia da troca e a playlist que
 * vigorava antes dela, para voltar a essa playlist quando o dia mudar.
 */
object DailyPlaylistOverride {

    data class State(val dayKey: String, val previousPlaylistId: Long)

    /**
     * Estado a guardar ao trocar a playlist no dia [todaysDay]; null quando não
     * há playlist de antes para devolver. Uma segunda troca no mesmo dia mantém
     * a playlist de antes da primeira.
     */
    fun begin(current: State?, todaysDay: String, todaysId: Long?): State? {
        if (current != null && current.dayKey == todaysDay) return current
        return todaysId?.let { State(todaysDay, it) }
    }

    /** Playlist a devolver quando a troca é de outro dia; null quando não há nada a desfazer. */
    fun restoreTarget(state: State?, today: String): Long? =
        state?.takeIf { it.dayKey != today }?.previousPlaylistId
}
