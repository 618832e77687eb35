package com.lorvinex.gestoraudio.core.schedule

// Entrada de programação como o motor a toca (id do conteúdo, título, tipo e duração em segundos).
data class TimelineRow(val id: Long, val title: String, val type: String, val durationSec: Int, val artist: String = "")
