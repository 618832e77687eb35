package com.lorvinex.gestoraudio.core.playback

/**
 * Desempate do ponto de entrada ao ligar a playlist: influencia
 * SÓ o `startIndex`, nunca a ordem. Entre as músicas da janela de abertura,
 * sorteia uma, evitando a mídia em `avoidMediaId`. Injeção do RNG pra ser
 * testável deterministicamente (sem framework, zero Android).
 */
object StartPicker {

    /** Tamanho da janela de abertura que o desempate considera. */
    const val OPENING_WINDOW = 3

    /**
     * Entre as primeiras [window] músicas (ManualSkipPolicy.isMusic), sorteia
     * uma evitando [avoidMediaId]. [random] recebe o tamanho do pool; o
     * resultado é limitado a 0..tamanho-1. Fallbacks: se todas são a mídia
     * evitada → sorteia entre elas mesmo; nenhuma música → 0.
     */
    fun pick(
        types: List<String>,
        mediaIds: List<Long>,
        avoidMediaId: Long?,
        window: Int = Int.MAX_VALUE,
        random: (Int) -> Int,
    ): Int {
        // Only indices present in both lists count; extra entries in the longer list are ignored.
        val n = minOf(types.size, mediaIds.size)
        // A window below 1 is treated as 1, so the first music item is always eligible.
        val music = (0 until n)
            .filter { ManualSkipPolicy.isMusic(types[it]) }
            .take(maxOf(1, window))
        if (music.isEmpty()) return 0
        val fresh = if (avoidMediaId == null) music else music.filter { mediaIds[it] != avoidMediaId }
        val pool = fresh.ifEmpty { music } // sem alternativa, a evitada também vale
        // Clamping keeps a bad random value from throwing. Example: 5 with a pool of 3 picks index
        // 2, and -1 picks 0.
        val k = random(pool.size).coerceIn(0, pool.size - 1)
        return pool[k]
    }
}
