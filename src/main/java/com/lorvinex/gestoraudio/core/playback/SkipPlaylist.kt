package com.lorvinex.gestoraudio.core.playback

/**
 * Interface mínima de leitura da fila, pra a policy de troca ser testável em
 * puro Kotlin.
 */
interface SkipPlaylist {
    val size: Int
    fun type(index: Int): String
    fun isPlayable(index: Int): Boolean
    /**
     * May be null. In plan, a null id never equals a non-null expectedItemId, so the result is
     * STALE.
     */
    fun itemId(index: Int): String?
}
