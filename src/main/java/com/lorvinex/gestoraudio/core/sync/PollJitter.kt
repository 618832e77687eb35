/*
 * Adds random extra time of up to 20 percent to a poll interval, drawn from a caller-supplied
 * random source.
 */
package com.lorvinex.gestoraudio.core.sync

object PollJitter {

    const val MAX_EXTRA_PERCENT = 20

    fun next(
        intervalMs: Long,
        random: (Long) -> Long,
    ): Long {
        if (intervalMs <= 0L) return intervalMs
        // For 10_000 ms, maxExtra is 2_000; intervals under 5 ms round this to zero and come back
        // unchanged.
        val maxExtra = intervalMs * MAX_EXTRA_PERCENT / 100
        if (maxExtra <= 0L) return intervalMs
        // The bound is maxExtra + 1 so that maxExtra itself can be drawn, and the coercion keeps
        // out-of-range results within 0..maxExtra.
        val extra = random(maxExtra + 1).coerceIn(0L, maxExtra)
        return intervalMs + extra
    }
}
