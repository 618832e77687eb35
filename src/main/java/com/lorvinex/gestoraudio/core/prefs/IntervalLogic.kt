package com.lorvinex.gestoraudio.core.prefs

/**
 * Intervalo entre inserções — **puro** (1..10, padrão 3).
 */
object IntervalLogic {
    const val MIN = 1
    const val MAX = 10
    /**
     * DEFAULT must stay inside MIN..MAX.
     */
    const val DEFAULT = 3

    /** Todas as opções, em ordem. */
    val options: List<Int> = (MIN..MAX).toList()

    /** Aceita só valores em 1..10. */
    fun isValid(n: Int?): Boolean = n != null && n in MIN..MAX

    /**
     * Out-of-range values snap to the nearest bound, for example 0 → 1 and 15 → 10.
     */
    fun clamp(n: Int): Int = n.coerceIn(MIN, MAX)

    /** "A cada 1 música" / "A cada 3 músicas". */
    fun label(n: Int): String {
        // Only exactly 1 is singular. 0 or 2 take "músicas".
        val noun = if (n == 1) "música" else "músicas"
        return "A cada $n $noun"
    }

    /** Descrição de acessibilidade da linha. */
    fun accessibility(n: Int): String = "Intervalo entre inserções: $n ${if (n == 1) "música" else "músicas"}"

    /** Título do bottom sheet. */
    const val SHEET_TITLE = "Intervalo entre inserções"

    /** Frase que acompanha o sheet. */
    const val SHEET_MESSAGE = "Quantas músicas tocam antes de cada inserção. A mudança vale na hora."
}
