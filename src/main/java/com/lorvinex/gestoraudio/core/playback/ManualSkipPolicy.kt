package com.lorvinex.gestoraudio.core.playback

/**
 * Regras puras da troca manual de faixa — zero Android, testável
 * sem framework. Decidem o ALVO; a aplicação (Player/gate) fica nos chamadores.
 */
object ManualSkipPolicy {

    /** Mídia música se [type] for "music" (case-insensitive) ou em branco. */
    fun isMusic(type: String): Boolean =
        type.isBlank() || type.equals("music", ignoreCase = true)

    /** "Próxima música": varre a partir de [currentIndex] em ordem circular e
     * retorna o PRIMEIRO índice posterior tocável. */
    fun plan(
        playlist: SkipPlaylist,
        currentIndex: Int,
        isOpen: Boolean,
        expectedItemId: String? = null,
    ): SkipPlan {
        val n = playlist.size
        // The range check runs before itemId or isPlayable is called, so no out-of-bounds index
        // reaches the playlist.
        if (n == 0 || currentIndex !in 0 until n) return SkipPlan(SkipResult.NO_PLAYLIST)
        if (expectedItemId != null && playlist.itemId(currentIndex) != expectedItemId) {
            // STALE is reported ahead of CLOSED, so a stale tap is recognised even outside opening
            // hours.
            return SkipPlan(SkipResult.STALE) // o item atual não é o esperado
        }
        if (!isOpen) return SkipPlan(SkipResult.CLOSED)
        if (n < 2) return SkipPlan(SkipResult.NO_ALTERNATIVE)
        // Offsets start at 1 and visit every other index once, so the current item is never
        // chosen. Example: n=4, current 2 scans 3, 0, 1.
        for (offset in 1 until n) {
            val i = (currentIndex + offset) % n
            if (playlist.isPlayable(i)) return SkipPlan(SkipResult.OK, i)
        }
        return SkipPlan(SkipResult.UNAVAILABLE)
    }

    /** "Escolher música": alvo resolvido por itemId — reordenação/remoção
     * concorrente quebra tudo limpo (NOT_FOUND), nunca toca o errado. */
    fun planJump(
        playlist: SkipPlaylist,
        currentIndex: Int,
        isOpen: Boolean,
        targetItemId: String?,
    ): SkipPlan {
        val n = playlist.size
        if (n == 0) return SkipPlan(SkipResult.NO_PLAYLIST)
        if (!isOpen) return SkipPlan(SkipResult.CLOSED)
        if (targetItemId.isNullOrBlank()) return SkipPlan(SkipResult.NOT_FOUND)
        // With duplicate ids, the lowest index wins. currentIndex is not range-checked here; an
        // out-of-range value simply never equals target.
        val target = (0 until n).firstOrNull { playlist.itemId(it) == targetItemId }
            ?: return SkipPlan(SkipResult.NOT_FOUND)
        if (!isMusic(playlist.type(target))) return SkipPlan(SkipResult.NOT_MUSIC)
        // The current item returns OK without the isPlayable check.
        if (target == currentIndex) return SkipPlan(SkipResult.OK, target) // já é o atual
        if (!playlist.isPlayable(target)) return SkipPlan(SkipResult.UNAVAILABLE)
        return SkipPlan(SkipResult.OK, target)
    }
}
