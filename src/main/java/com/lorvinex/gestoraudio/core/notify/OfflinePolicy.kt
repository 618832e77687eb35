package com.lorvinex.gestoraudio.core.notify

/**
 * Aviso de rádio offline: só sai depois de [GRACE_MS] desde a queda e uma
 * única vez por queda.
 */
internal object OfflinePolicy {
    const val GRACE_MS = 5 * 60 * 1000L

    /**
     * A non-positive offlineSinceMs means not offline. The notice fires at exactly 300 000 ms
     * after the drop.
     */
    fun shouldNotify(offlineSinceMs: Long, nowMs: Long, alreadyNotified: Boolean): Boolean =
        offlineSinceMs > 0L && !alreadyNotified && nowMs - offlineSinceMs >= GRACE_MS
}
