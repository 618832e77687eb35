package com.lorvinex.gestoraudio.core.playback

import kotlin.random.Random

/** Sorteio real para o polling: delega ao gerador de aleatórios. */
internal object RandomLongPicker : (Long) -> Long {
    /**
     * Returns a value from 0 up to n minus 1; n must be positive or nextLong throws.
     */
    override fun invoke(n: Long): Long = Random.nextLong(n)
}
