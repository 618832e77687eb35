package com.lorvinex.gestoraudio.core.playback

import kotlin.random.Random

/** Sorteio real: delega ao gerador de números aleatórios. */
internal object RandomIndexPicker : (Int) -> Int {
    /**
     * Returns a value from 0 up to n minus 1; n must be positive or nextInt throws.
     */
    override fun invoke(n: Int): Int = Random.nextInt(n)
}
