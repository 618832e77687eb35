package com.lorvinex.gestoraudio.core.prefs

/**
 * Energia esperada de um dia. [level] null = sem padrão definido. Só
 * referência — não muda a escolha das playlists.
 */
data class EnergyDay(
    val day: Int,
    val name: String,
    val level: Int?,
    val label: String?,
)
