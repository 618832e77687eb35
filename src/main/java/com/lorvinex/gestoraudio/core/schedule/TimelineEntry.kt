package com.lorvinex.gestoraudio.core.schedule

// Item da linha do tempo derivado da programação.
//  - startMs: início em epoch ms quando conhecido; null quando o horário não pode ser calculado.
//  - live: true só na faixa que está no ar agora (destaque de "agora").
data class TimelineEntry(
    val id: Long,
    val title: String,
    val type: String,
    val startMs: Long?,
    val live: Boolean,
    // Artista; vazio quando não informado.
    val artist: String = "",
)
