package com.lorvinex.gestoraudio.core.settings

import java.util.Calendar
import java.util.TimeZone

/**
 * Decide si una pausa persistida (`pausedAtMs` = epoch ms del tap) sigue vigente:
 *  - `untilPlay` → sigue pausado.
 *  - si no → solo mientras sea el mismo día calendario en `zone`.
 */
object PauseKeeper {

    fun isStillPaused(
        pausedAtMs: Long,
        nowMs: Long,
        zone: TimeZone = TimeZone.getDefault(),
        untilPlay: Boolean = false
    ): Boolean {
        // Zero or negative means no pause was recorded.
        if (pausedAtMs <= 0L) return false
        if (nowMs < pausedAtMs) return false // clock jumped back — release
        return if (untilPlay) {
            true
        } else {
            dayOf(pausedAtMs, zone) == dayOf(nowMs, zone)
        }
    }

    private fun dayOf(ms: Long, zone: TimeZone): Int {
        val cal = Calendar.getInstance(zone).apply { timeInMillis = ms }
        // DAY_OF_YEAR never exceeds 366, so year * 1000 keeps each calendar day distinct; day 45
        // maps to year * 1000 + 45.
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR)
    }
}
