package com.lorvinex.gestoraudio.core.playback

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import androidx.core.os.bundleOf
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import com.lorvinex.gestoraudio.stub.LockWire
import com.lorvinex.gestoraudio.testing.UiRig
import com.lorvinex.gestoraudio.workers.WorkScheduler
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The player service as the app runs it: enrolled through the screens and fed by the stand-in's
 * sync (playlist 10: four tracks and one insertion after the third). Under Robolectric the player
 * races through its short tones, so where it lands is read from its seeks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorvinex.gestoraudio.core.schedule", "com.lorvinex.gestoraudio.core.notify"])
class AudioPlayerServiceTest {
    @get:Rule val rig = UiRig()

    /** Enrols on a Monday at [local] time and waits until the synced schedule is queued. */
    private fun playerAt(local: String = "2030-01-07T10:00"): AudioPlayerService {
        rig.setClock(local)
        rig.enroll()
        val svc = rig.player!!.get()
        rig.runUntil { svc.player.mediaItemCount == 5 }
        return svc
    }

    private fun ids(svc: AudioPlayerService) = (0 until svc.player.mediaItemCount).map { svc.player.getMediaItemAt(it).mediaId }

    /** The queue index of every seek the player makes from now on. */
    private fun seeks(svc: AudioPlayerService) = mutableListOf<Int>().also { seeks ->
        svc.player.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.mediaItemIndex
            }
        })
    }

    @Test
    fun afterASyncItQueuesThePlayableRowsAndPlaysFromAStartItPicked() {
        val svc = playerAt()
        val rows = runBlocking { svc.playerDao.observePlayable().first() }
        assertEquals(rows.map { it.scheduleItemId.toString() }, ids(svc))
        val start = svc.getSharedPreferences("mrc_start", 0).getLong("last_media", -1)
        assertEquals("music", rows.first { it.mediaId == start }.type)
        rig.runUntil { svc.player.isPlaying }
    }

    @Test
    fun outsideOpeningHoursItPausesAndResumesWhenTheyOpen() {
        val svc = playerAt("2030-01-07T21:59:50")
        rig.runUntil { svc.player.isPlaying }
        rig.runUntil(30_000, stepMs = 500) { !svc.player.playWhenReady }
        assertTrue(SystemClock.uptimeMillis() >= UiRig.at("2030-01-07T22:00"))
        rig.setClock("2030-01-08T06:59:50")
        rig.runUntil(30_000, stepMs = 500) { svc.player.isPlaying }
        assertTrue(SystemClock.uptimeMillis() >= UiRig.at("2030-01-08T07:00"))
    }

    @Test
    fun skipNextAndPlayItemMoveTheQueueAndAnswerASkipResult() {
        val svc = playerAt()
        // Paused as by the Pause button, the queue holds still between commands.
        svc.settings.setProgrammingPaused(true)
        rig.runUntil { !svc.player.playWhenReady }
        val connecting = MediaController.Builder(rig.app, SessionToken(rig.app, ComponentName(rig.app, AudioPlayerService::class.java))).buildAsync()
        rig.runUntil { connecting.isDone }
        val controller = connecting.get()
        fun skipNext(expected: String): String? {
            val reply = controller.sendCustomCommand(
                SessionCommand(ManualSkipProtocol.ACTION_SKIP_NEXT, Bundle.EMPTY), bundleOf(ManualSkipProtocol.ARG_EXPECTED_ITEM_ID to expected),
            )
            rig.runUntil { reply.isDone }
            return reply.get().extras.getString(ManualSkipProtocol.RESULT_CODE)
        }
        val queue = ids(svc)
        val at = svc.player.currentMediaItemIndex
        assertEquals("STALE", skipNext(queue[(at + 1) % 5]))
        assertEquals(at, svc.player.currentMediaItemIndex)
        assertEquals("OK", skipNext(queue[at]))
        assertEquals((at + 1) % 5, svc.player.currentMediaItemIndex)
        controller.release()

        // The app's own client picks a track (the manual-change gate wants 1.5 s between changes).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val client = PlayerCommandClient(rig.app)
        fun playItem(id: String): SkipResult {
            var result: SkipResult? = null
            client.playItem(id) { result = it }
            rig.runUntil { result != null }
            return result!!
        }
        assertEquals(SkipResult.NOT_MUSIC, playItem(queue[3]))
        val target = listOf(0, 1, 2, 4).first { it != svc.player.currentMediaItemIndex }
        val seeks = seeks(svc)
        assertEquals(SkipResult.OK, playItem(queue[target]))
        assertEquals(listOf(target), seeks)
        assertFalse(svc.settings.programmingPaused.value)
        // The service goes away: the client answers ERROR once, then connects to the one started next.
        rig.player!!.destroy()
        assertEquals(SkipResult.ERROR, playItem(queue[3]))
        val next = rig.startPlayer()
        rig.runUntil { next.player.mediaItemCount == 5 }
        assertEquals(SkipResult.NOT_MUSIC, playItem(queue[3]))
        client.release()
    }

    @Test
    fun aProgrammingLockEmptiesTheQueue() {
        val svc = playerAt()
        rig.server.setLock(LockWire(true, "overdue", "Programação bloqueada", "Regularize o pagamento.", 3))
        WorkScheduler.heartbeatNow(rig.app)
        rig.runUntil { svc.player.mediaItemCount == 0 }
        assertNull(svc.settings.nowPlaying)
    }

    @Test
    fun theRestartCommandRestartsFromTheFirstItemWithTheVolumeRecovered() {
        val svc = playerAt()
        rig.runUntil { svc.player.isPlaying }
        // A held insertion lease keeps the music ducked until something recovers it.
        svc.settings.setProgrammingPaused(true)
        rig.runUntil { !svc.player.playWhenReady }
        svc.player.seekToDefaultPosition(1)
        assertTrue(svc.volumeController.startInsertionPlayback("held"))
        svc.settings.setProgrammingPaused(false)
        val seeks = seeks(svc)
        rig.server.queueCommand("restart_player")
        WorkScheduler.heartbeatNow(rig.app)
        rig.runUntil { seeks.isNotEmpty() }
        assertEquals(listOf(0), seeks)
        assertFalse(svc.volumeController.snapshot().leaseActive)
        assertTrue(svc.player.playWhenReady)
    }
}
