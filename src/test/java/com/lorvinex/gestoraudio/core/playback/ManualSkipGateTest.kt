package com.lorvinex.gestoraudio.core.playback

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ManualSkipGateTest {

    private var now = 0L
    private val gate = ManualSkipGate({ now })

    @Test
    fun minimumGapCountsFromTheLastAcceptedRequest() {
        now = 10_000; assertTrue(gate.tryAcquire())
        now = 11_000; assertFalse(gate.tryAcquire())
        // The rejected tap did not extend the lockout.
        now = 11_500; assertTrue(gate.tryAcquire())
        // A failed skip is released and does not count for the gap.
        gate.release()
        now = 11_600; assertTrue(gate.tryAcquire())
    }

    @Test
    fun transitionConfirmsTheSkipOnlyWithinTheWindow() {
        now = 0; gate.tryAcquire()
        now = 4_000; assertTrue(gate.consumePending())
        assertFalse(gate.consumePending())
        now = 10_000; gate.tryAcquire()
        now = 14_001; assertFalse(gate.consumePending())
    }
}
