/*
 * Unit tests of VolumeMixer, which turns percent settings into a 0..1 gain and moves between the
 * NORMAL, INSERTION, DUCKING and RESTORING states. Time is passed in as plain millisecond
 * arguments to tick, onTrackStarted, onTailApproaching and the lease calls. Each test therefore
 * steps the clock by hand and reads the gain that tick returns.
 */
package com.lorvinex.gestoraudio.core.playback.volume

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VolumeMixerTest {

    private val eps = 0.0001f

    @Test
    fun effectiveVolumeIsCategoryTimesMasterTimesUser() {
        // Worked numbers: music 80 % × master 50 % × user music 100 % = 0.4; insertion 50 % ×
        // master 50 % × user ads 40 % = 0.1.
        val mixer = VolumeMixer(
            AudioVolumeConfig(musicVolume = 80, insertionVolume = 50),
            masterPercent = 50, userMusicPercent = 100, userAdsPercent = 40,
        )
        assertEquals(0.4f, mixer.volumeFor(ContentCategory.MUSIC), eps)
        assertEquals(0.1f, mixer.volumeFor(ContentCategory.INSERTION), eps)
        // With no track event yet, tick returns the music gain.
        assertEquals(0.4f, mixer.tick(0), eps)
        // Out-of-range percents are clamped to 0..100.
        mixer.updateMaster(150, 0)
        // Master 150 is clamped to 100, so music becomes 0.8 × 1.0 × 1.0 = 0.8.
        assertEquals(0.8f, mixer.volumeFor(ContentCategory.MUSIC), eps)
        mixer.updateUserVolumes(-5, 100, 0)
        // User music -5 is clamped to 0, which zeroes the product whatever the other factors are.
        assertEquals(0f, mixer.volumeFor(ContentCategory.MUSIC), eps)
    }

    @Test
    fun trackChangeRampsOverTheFadeAndOffSnaps() {
        val soft = VolumeMixer(AudioVolumeConfig(insertionVolume = 50, fadeMode = FadeMode.SOFT))
        soft.onTrackStarted(ContentCategory.INSERTION, 0)
        assertEquals(VolumeState.INSERTION, soft.state())
        // The soft fade here lasts 1500 ms. At its midpoint the gain is halfway from 1.0 to the
        // 0.5 insertion target, which is 0.75.
        assertEquals(0.75f, soft.tick(750), eps)
        assertTrue(soft.isRamping())
        assertEquals(0.5f, soft.tick(1_500), eps)
        assertFalse(soft.isRamping())

        val off = VolumeMixer(AudioVolumeConfig(insertionVolume = 50, fadeMode = FadeMode.OFF))
        off.onTrackStarted(ContentCategory.INSERTION, 0)
        // OFF applies the target at once, with no ramp.
        assertEquals(0.5f, off.tick(0), eps)
    }

    @Test
    fun endOfTrackDuckOnlyBeforeNonMusicAndStuckDuckIsReleased() {
        val mixer = VolumeMixer(AudioVolumeConfig(duckVolume = 25, fadeMode = FadeMode.FAST))
        // A tail before another music track is not ducked; only a non-music next item starts a
        // duck.
        assertFalse(mixer.onTailApproaching(ContentCategory.MUSIC, 600, 0))
        assertTrue(mixer.onTailApproaching(ContentCategory.INSERTION, 600, 0))
        assertEquals(VolumeState.DUCKING, mixer.state())
        // The FAST fade reaches the 25 % duck volume within 600 ms.
        assertEquals(0.25f, mixer.tick(600), eps)
        // A tail duck holds the volume, so an insertion lease is refused meanwhile.
        assertEquals(LeaseResult.BUSY, mixer.acquireInsertionLease("a", 700))

        // Fade + 10 s without the promised change: the watchdog restores the music.
        assertEquals(0.25f, mixer.tick(10_600), eps)
        // The watchdog deadline is the 600 ms fade plus 10 s, that is 10 600 ms; one millisecond
        // past it, the mixer leaves DUCKING.
        mixer.tick(10_601)
        assertEquals(VolumeState.RESTORING, mixer.state())
        // The restore then ramps back to full music gain over another 600 ms fade.
        assertEquals(1f, mixer.tick(10_601 + 600), eps)
        assertEquals(VolumeState.NORMAL, mixer.state())
        // drainEvents returns the logged event strings, and one of them must mention the watchdog.
        assertTrue(mixer.drainEvents().any { it.contains("watchdog") })
    }

    @Test
    fun insertionLeaseDucksToAtMost15PercentUntilReleased() {
        val mixer = VolumeMixer(AudioVolumeConfig(duckVolume = 25, fadeMode = FadeMode.FAST), masterPercent = 100)
        assertEquals(LeaseResult.GRANTED, mixer.acquireInsertionLease("a", 0))
        // The duck volume is 25 %, but a lease caps the music at 15 %, so the gain is 0.15.
        assertEquals(0.15f, mixer.tick(600), eps)
        assertEquals(LeaseResult.BUSY, mixer.acquireInsertionLease("b", 700))
        // Only the owner's token releases it.
        assertFalse(mixer.releaseInsertionLease("b", 800))
        assertTrue(mixer.releaseInsertionLease("a", 800))
        assertEquals(VolumeState.RESTORING, mixer.state())
        // 600 ms after the release, the restore fade ends at full gain.
        assertEquals(1f, mixer.tick(1_400), eps)
        assertEquals(VolumeState.NORMAL, mixer.state())
    }

    @Test
    fun leaseWatchdogRestoresMusicAfterTenMinutes() {
        val mixer = VolumeMixer(AudioVolumeConfig(fadeMode = FadeMode.OFF))
        mixer.acquireInsertionLease("a", 0)
        // At exactly MAX_LEASE_MS the lease still holds. One millisecond later it expires and,
        // with OFF, the gain jumps to 1.
        assertEquals(0.15f, mixer.tick(VolumeMixer.MAX_LEASE_MS), eps)
        assertEquals(1f, mixer.tick(VolumeMixer.MAX_LEASE_MS + 1), eps)
        assertEquals(VolumeState.NORMAL, mixer.state())
        // The late release of the expired lease changes nothing.
        assertFalse(mixer.releaseInsertionLease("a", VolumeMixer.MAX_LEASE_MS + 2))
    }
}
