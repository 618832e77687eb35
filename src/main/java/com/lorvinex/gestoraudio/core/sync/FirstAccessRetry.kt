/*
 * Allows another attempt only while nothing is playable and attempt is below five.
 */
package com.lorvinex.gestoraudio.core.sync

object FirstAccessRetry {

    const val MAX_ATTEMPTS = 5

    fun shouldRetry(playableCount: Int, attempt: Int): Boolean =
        playableCount <= 0 && attempt < MAX_ATTEMPTS
}
