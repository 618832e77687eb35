package com.lorvinex.gestoraudio.core.schedule

/** Resultado de uma abertura HOJE: dia operacional (tz) + minutos desde a ABERTURA (nunca o fechamento). */
data class OpeningToday(val dayKey: String, val minutesSinceOpening: Int)
