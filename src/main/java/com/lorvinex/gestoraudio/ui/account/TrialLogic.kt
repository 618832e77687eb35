package com.lorvinex.gestoraudio.ui.account

/** Lógica pura do countdown do teste. */
object TrialLogic {

    /**
     * Formata o tempo restante.
     * `msLeft<=0` → "terminou". Abaixo de 1 min → "menos de 1 min".
     */
    fun remaining(msLeft: Long): String {
        if (msLeft <= 0L) return "terminou"
        // Integer division truncates: 59_999 ms gives 0 min, while 5_400_000 ms gives 90 min,
        // shown as "1h 30min".
        val totalMin = msLeft / 60_000L
        if (totalMin < 1L) return "menos de 1 min"
        val h = totalMin / 60L; val m = totalMin % 60L
        return when {
            h == 0L -> "${m}min"
            // Whole hours omit the minutes: 7_200_000 ms gives "2h".
            m == 0L -> "${h}h"
            else -> "${h}h ${m}min"
        }
    }

    /** Texto completo do banner, ex.: "TESTE GRÁTIS: 1h 20min". */
    fun bannerText(msLeft: Long): String = "TESTE GRÁTIS: ${remaining(msLeft)}"

    /**
     * Deadline absoluto: agora + segundos restantes.
     * 0 quando não há segundos restantes.
     */
    fun endsAtMs(nowMs: Long, secondsLeft: Long?): Long =
        if (secondsLeft != null && secondsLeft > 0L) nowMs + secondsLeft * 1000L else 0L
}
