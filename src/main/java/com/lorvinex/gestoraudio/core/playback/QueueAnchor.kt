package com.lorvinex.gestoraudio.core.playback

import kotlin.math.abs

/**
 * Ancoragem pura de fila: decide em qual posição da NOVA fila
 * deve cair o item que está tocando. Identidade por `scheduleItemId`;
 * sem ele, cópias da mesma mídia disputam pela posição proporcional à
 * antiga. Zero Android — testável em unit test.
 */
object QueueAnchor {

    data class Entry(val scheduleItemId: Long, val mediaId: Long)

    /**
     * @param playingScheduleItemId registro do item tocando (pode ser null).
     * @param playingMediaId mídia atual; fallback da identidade.
     * @param oldIndex índice do item atual na fila ANTIGA (proporção do desempate).
     * @param oldSize tamanho da fila antiga.
     * @param newQueue a nova fila (ordem de playback).
     * @return índice-âncora na nova fila, ou -1 (começar do início).
     */
    fun resolve(
        playingScheduleItemId: Long?,
        playingMediaId: Long?,
        oldIndex: Int,
        oldSize: Int,
        newQueue: List<Entry>,
    ): Int {
        if (newQueue.isEmpty()) return -1
        if (playingScheduleItemId != null) {
            val sameRecord = newQueue.indexOfFirst { it.scheduleItemId == playingScheduleItemId }
            // A matching record wins even if its mediaId changed, so playback never jumps to
            // another copy.
            if (sameRecord >= 0) return sameRecord // nunca migra de registro
        }
        /**
         * Without a record match, identity falls back to mediaId; if that is null there is nothing
         * to match on.
         */
        if (playingMediaId == null) return -1 // nem registro nem mídia: não chuta
        val candidates = newQueue.indices.filter { newQueue[it].mediaId == playingMediaId }
        if (candidates.isEmpty()) return -1 // a mídia saiu da programação
        /**
         * Example for several copies: oldIndex 2, oldSize 4 and a new size of 8 give expected 4.0.
         * Candidates 3 and 5 tie at distance 1, so 3 wins. When oldSize <= 0, oldIndex is used
         * unscaled.
         */
        if (candidates.size == 1) return candidates[0]
        // Cópias idênticas: a mais próxima da posição proporcional à antiga.
        val expected = if (oldSize <= 0) oldIndex.toDouble()
        else oldIndex.toDouble() * newQueue.size / oldSize
        // Desempate determinístico: menor distância, depois menor índice.
        return candidates.minWith(compareBy({ abs(it - expected) }, { it }))
    }
}
