package com.lorvinex.gestoraudio.core.prefs

/**
 * Regras da curva de energia semanal, **puras**. Não muda a escolha das
 * playlists: é só referência.
 */
object EnergyLogic {
    /**
     * Keys 1 to 7 start at Monday, the same numbering dayName uses.
     */
    private val SHORT = mapOf(1 to "Seg", 2 to "Ter", 3 to "Qua", 4 to "Qui", 5 to "Sex", 6 to "Sáb", 7 to "Dom")

    /**
     * Any number outside 1..7 gives an empty name. normalize only asks for 1..7, so it never gets
     * one.
     */
    fun dayName(day: Int): String = when (day) {
        1 -> "Segunda"; 2 -> "Terça"; 3 -> "Quarta"; 4 -> "Quinta"
        5 -> "Sexta"; 6 -> "Sábado"; 7 -> "Domingo"; else -> ""
    }

    /**
     * Outside 1..7 this returns an empty string, not null, matching dayName.
     */
    fun shortName(day: Int): String = SHORT[day] ?: ""

    /** Nível máximo da barra. */
    const val MAX_LEVEL = 5

    /** Nota que acompanha a seção — deixa explícito que não é programação. */
    const val NOTE = "Referência da energia das músicas ao longo da semana. Não muda a escolha das playlists."

    /** Lista sempre de 7 dias; dia ausente vira dia sem padrão. */
    fun normalize(raw: List<EnergyDay>): List<EnergyDay> = (1..7).map { day ->
        raw.find { it.day == day } ?: EnergyDay(day, dayName(day), null, null)
    }

    /** Fração 0f..1f da barra — `null` vira 0 (sem padrão). */
    fun fraction(level: Int?): Float = (level ?: 0).coerceIn(0, MAX_LEVEL) / MAX_LEVEL.toFloat()

    /** Texto humano do dia. */
    fun describe(d: EnergyDay): String =
        if (d.level == null) "${d.name}: sem padrão definido"
        else "${d.name}: energia ${(d.label ?: "").lowercase()}"
}
