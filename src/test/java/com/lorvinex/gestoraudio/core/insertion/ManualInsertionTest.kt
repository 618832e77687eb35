/*
 * Drives a full manual insertion through the running AudioPlayerService. insert enrolls the
 * player, waits for the music, and wraps the insertion engine so the music volume is recorded when
 * play is called. It then requests 2002 and waits for a terminal phase and a restored volume. A
 * clean run must complete with the music ducked below 0.2, while a corrupted download must fail as
 * FILE_INVALID without reaching play.
 */
package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.playback.volume.VolumeSnapshot
import com.lorvinex.gestoraudio.core.playback.volume.VolumeState
import com.lorvinex.gestoraudio.stub.playerByCode
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A manual insertion (2002, not in the schedule, so downloaded) asked of the coordinator the
 * Insertions screen uses, while the service plays a schedule of music only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorvinex.gestoraudio.core.schedule", "com.lorvinex.gestoraudio.core.notify"])
class ManualInsertionTest {
    @get:Rule val rig = UiRig()

    /**
     * Plays the music, then runs insertion 2002 to its end; returns that end and the music's volume
     * as the insertion started (null if it never did).
     */
    private fun insert(): Pair<ExecutionState, VolumeSnapshot?> {
        // locked guards the rig server's state while this player's interval is set to 10.
        rig.server.locked { playerByCode(UiRig.PLAYER).interval = 10 }
        // A fixed clock makes the schedule timing the same on every run.
        rig.setClock("2030-01-07T10:00")
        rig.enroll()
        val svc: AudioPlayerService = rig.player!!.get()
        rig.runUntil { svc.player.isPlaying }
        var atStart: VolumeSnapshot? = null
        val engine = svc.insertionEngineHolder.engine!!
        // Delegation forwards every engine call to the real engine except play, which first
        // snapshots the music volume. atStart therefore stays null if play is never reached.
        svc.insertionEngineHolder.engine = object : InsertionPlaybackEngine by engine {
            override fun play(request: PlaybackRequest, listener: EngineListener): Boolean {
                atStart = svc.volumeController.snapshot()
                return engine.play(request, listener)
            }
        }
        val coordinator = svc.insertionCoordinator
        assertTrue(coordinator.request(2002) is RequestResult.Accepted)
        rig.runUntil { coordinator.state.value.phase.isTerminal }
        // A terminal phase alone is not enough, because the music volume may still be ramping
        // back. This wait holds until the controller is NORMAL and the player's volume equals the
        // target.
        rig.runUntil { svc.volumeController.snapshot().let { it.state == VolumeState.NORMAL && svc.player.volume == it.target } }
        return coordinator.state.value to atStart
    }

    @Test
    fun itIsAuthorizedDownloadedCheckedAndPlaysWithTheMusicDuckedThenRestored() {
        val (end, music) = insert()
        assertEquals(ExecutionPhase.COMPLETED, end.phase)
        assertEquals(VolumeState.DUCKING, music!!.state)
        // While the lease is active, the ducked target sits below 0.2.
        assertTrue(music.leaseActive && music.target < 0.2f)
    }

    @Test
    fun aDownloadThatFailsItsHashCheckNeverPlays() {
        // The served file no longer matches its hash, so the check after download rejects it
        // before any play.
        rig.server.corruptMedia(2002)
        val (end, music) = insert()
        assertEquals(ExecutionPhase.FAILED to FailureReason.FILE_INVALID, end.phase to end.reason)
        assertNull(music)
    }
}
