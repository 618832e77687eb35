package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Each call takes the insertion's token and reports a Boolean, not a LeaseResult.
 */
interface InsertionLeasePort {
    /** Inserção iniciou playback. */
    fun startInsertionPlayback(token: String): Boolean
    /** Inserção terminou playback. */
    fun finishInsertionPlayback(token: String): Boolean
}
