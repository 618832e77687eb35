package com.lorvinex.gestoraudio.core.playback

import android.os.SystemClock

/** Relógio real (ms desde o boot). */
internal object ElapsedRealtimeClock : () -> Long {
    /**
     * Monotonic: wall-clock changes do not affect it, and it keeps counting during sleep.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
