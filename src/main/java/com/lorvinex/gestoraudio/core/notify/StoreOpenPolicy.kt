package com.lorvinex.gestoraudio.core.notify

import com.lorvinex.gestoraudio.core.schedule.OpeningToday

/**
 * Aviso de abertura sem áudio: só dentro dos primeiros [WINDOW_MINUTES] minutos
 * após a abertura, no máximo uma vez por dia, e nunca se o rádio já está
 * tocando.
 */
internal object StoreOpenPolicy {
    const val WINDOW_MINUTES = 60

    fun shouldNotify(opening: OpeningToday?, lastNotifiedDay: String, playing: Boolean): Boolean {
        if (opening == null || playing) return false
        // An equal dayKey blocks a second notice on the same day.
        if (opening.dayKey == lastNotifiedDay) return false
        // Antes da abertura (min negativo) ou depois da janela não avisa.
        val min = opening.minutesSinceOpening
        // Minutes 0 to 59 pass, and minute 60 no longer notifies.
        return min in 0 until WINDOW_MINUTES
    }
}
