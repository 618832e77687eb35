/*
 * Plans progressive downloading. It decides whether to play before every file arrives, how many
 * music items must be ready first, the download order with music first, when to publish again, and
 * which positions in a longer list are insertions.
 */
package com.lorvinex.gestoraudio.core.sync

object ProgressivePlan {

    const val SWITCH_FIRST_BATCH = 5

    const val APPEND_STEP = 5

    const val PARALLEL_DOWNLOADS = 3

    /**
     * With nothing playable, two or more downloads go progressive; otherwise only a switch with
     * more than five does.
     */
    fun useProgressive(hasPlayable: Boolean, toDownload: Int, switching: Boolean = false): Boolean =
        if (!hasPlayable) {
            toDownload >= 2
        } else {
            switching && toDownload > SWITCH_FIRST_BATCH
        }

    /**
     * When playable, 3 music items give 3, 0 gives 1 and 9 gives 5.
     */
    fun firstBatch(hasPlayable: Boolean, musicInNewQueue: Int): Int =
        if (!hasPlayable) 1 else minOf(SWITCH_FIRST_BATCH, maxOf(1, musicInNewQueue))

    /**
     * Keeps the relative order within music and within non-music items.
     */
    fun <T> downloadOrder(items: List<T>, isMusic: (T) -> Boolean): List<T> =
        items.filter { isMusic(it) } + items.filterNot { isMusic(it) }

    /**
     * Before the first publish, firstBatch music items must be ready (at least one); after that,
     * five more ready items than published.
     */
    fun shouldPublish(
        published: Boolean,
        readyMusic: Int,
        readyTotal: Int,
        publishedTotal: Int,
        firstBatch: Int = 1,
    ): Boolean =
        if (!published) {
            readyMusic >= maxOf(1, firstBatch)
        } else {
            readyTotal - publishedTotal >= APPEND_STEP
        }

    /**
     * Greedily matches current in order through next. With current [a,b] and next [a,x,b], the
     * result is [1]. It returns null if current is empty, next is not longer, or current is not a
     * subsequence.
     */
    fun missingIndices(current: List<String>, next: List<String>): List<Int>? {
        if (current.isEmpty() || next.size <= current.size) return null
        val missing = mutableListOf<Int>()
        var ci = 0
        next.forEachIndexed { i, id ->
            if (ci < current.size && current[ci] == id) {
                ci++
            } else {
                missing.add(i)
            }
        }
        return if (ci == current.size) missing else null
    }
}
