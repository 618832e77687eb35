/*
 * Answers open/closed, next-opening and day questions from an optional config, always reading the
 * clock in the config's timezone. A null or disabled config means always open, with no label and
 * no opening. The private helpers turn the timezone text into a TimeZone, "HH:mm" into minutes
 * since midnight, and the Calendar weekday into ISO numbering (1 = Monday … 7 = Sunday). The
 * config's days are matched against that ISO numbering.
 */
package com.lorvinex.gestoraudio.core.schedule

import java.util.Calendar
import java.util.TimeZone

/** Cálculos de horário de funcionamento. Função pura. */
object OperatingHours {
    private val DAY_NAMES = arrayOf("seg", "ter", "qua", "qui", "sex", "sáb", "dom") // índice = iso-1

    fun summary(cfg: OperatingHoursConfig?): String =
        if (cfg == null || !cfg.enabled) "Sempre aberto" else "${cfg.start} – ${cfg.end}"

    fun isOpen(cfg: OperatingHoursConfig?, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (cfg == null || !cfg.enabled) return true
        val cal = calendar(cfg, nowMs)
        val nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        val today = isoDay(cal)
        // Monday (1) wraps back to Sunday (7). This is needed for windows that run past midnight.
        val yesterday = if (today == 1) 7 else today - 1
        val s = minutes(cfg.start)
        val e = minutes(cfg.end)
        // Equal start and end mean open all day on each listed day. When start is after end, the
        // window crosses midnight. For example, with 22:00–02:00, Tuesday at 01:00 is open if
        // Monday is listed.
        return when {
            s == e -> cfg.days.contains(today)
            s < e -> cfg.days.contains(today) && nowMin >= s && nowMin < e
            else -> (cfg.days.contains(today) && nowMin >= s) || (cfg.days.contains(yesterday) && nowMin < e)
        }
    }

    fun nextOpenLabel(cfg: OperatingHoursConfig?, nowMs: Long = System.currentTimeMillis()): String {
        if (cfg == null || !cfg.enabled) return ""
        val cal = calendar(cfg, nowMs)
        val nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        val today = isoDay(cal)
        val s = minutes(cfg.start)
        val at = String.format("%02d:%02d", s / 60, s % 60)
        // Offset 7 reaches the same weekday next week. This covers the case where only today is
        // listed and today's opening has already passed.
        for (offset in 0..7) {
            // For example, today Saturday (6) with offset 2 gives ((5 + 2) % 7) + 1 = 1, which is
            // Monday.
            val day = ((today - 1 + offset) % 7) + 1
            if (!cfg.days.contains(day)) continue
            if (offset == 0 && nowMin >= s) continue
            return when (offset) {
                0 -> "hoje às $at"
                1 -> "amanhã às $at"
                else -> "${DAY_NAMES[day - 1]} às $at"
            }
        }
        // This is reached only when no listed day falls in 1..7.
        return ""
    }

    /** Só HOJE no calendário do tenant; null se fechado hoje. Usa a ABERTURA (nunca o fechamento). */
    fun openingToday(cfg: OperatingHoursConfig?, nowMs: Long = System.currentTimeMillis()): OpeningToday? {
        if (cfg == null || !cfg.enabled) return null
        val cal = calendar(cfg, nowMs)
        if (!cfg.days.contains(isoDay(cal))) return null
        val nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        // Before opening, the minute count is negative. For example, 08:30 with a 09:00 start
        // gives −30.
        val key = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        return OpeningToday(key, nowMin - minutes(cfg.start))
    }

    /** Dia operacional (tenant, vira às 00:00). Sem config → dia LOCAL. */
    fun dayKey(cfg: OperatingHoursConfig?, nowMs: Long = System.currentTimeMillis()): String {
        // This uses the config's timezone even when the config is disabled. A null config falls
        // back to the default zone.
        val cal = Calendar.getInstance(timeZone(cfg?.timezone.orEmpty())).apply { timeInMillis = nowMs }
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    private fun calendar(cfg: OperatingHoursConfig, nowMs: Long): Calendar =
        Calendar.getInstance(timeZone(cfg.timezone)).apply { timeInMillis = nowMs }

    private fun timeZone(raw: String): TimeZone {
        if (raw.isBlank()) return TimeZone.getDefault()
        // A bare offset such as "-03:00" becomes "GMT-03:00". TimeZone.getTimeZone returns GMT for
        // IDs it does not recognize.
        val id = if (raw.startsWith("+") || raw.startsWith("-")) "GMT$raw" else raw
        return TimeZone.getTimeZone(id)
    }

    private fun minutes(hhmm: String): Int {
        val parts = hhmm.split(":")
        // Missing or non-numeric parts count as 0, so "9" gives 540.
        val h = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return h * 60 + m
    }

    private fun isoDay(cal: Calendar): Int {
        val d = cal.get(Calendar.DAY_OF_WEEK) // DOMINGO=1..SÁBADO=7
        // Calendar numbers Sunday as 1 and Monday as 2, so Sunday maps to 7 and Monday maps to 1.
        return if (d == Calendar.SUNDAY) 7 else d - 1
    }
}
