/*
 * Prepares the server with a trial player, an overdue invoice, a lock and three queued commands,
 * and runs HeartbeatWorker once. It then checks both directions: the heartbeat body the server
 * kept and the settings that the reply changed. Each command has its own check: the volume
 * setting, a single unique sync work, and a restart request caught by a coroutine started before
 * the worker runs.
 */
package com.lorvinex.gestoraudio.workers

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.settings.NowPlayingInfo
import com.lorvinex.gestoraudio.stub.LockWire
import com.lorvinex.gestoraudio.stub.Player
import com.lorvinex.gestoraudio.testing.AppRig
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartbeatWorkerTest {
    private val rig = AppRig()

    @After
    fun tearDown() = rig.close()

    @Test
    fun heartbeatReportsTheDeviceAndAppliesCommandsLockTrialAndBanner() {
        // A player on trial, with an overdue invoice, a lock and three queued commands.
        rig.server.locked { addPlayer(Player(900, 1, "GATESTE234", "Teste", null, false, false, Instant.now().plusSeconds(3600))) }
        rig.activate("GATESTE234")
        rig.settings.setTrialSecondsLeft(null)
        rig.settings.nowPlaying = NowPlayingInfo(1001, "Faixa", "music", playing = true, closed = false)
        rig.server.setInvoice("overdue", dueDate = LocalDate.now().minusDays(3).toString())
        rig.server.setLock(LockWire(true, "overdue", "Bloqueada", "Pague", 3))
        rig.server.queueCommand("set_volume", 40)
        rig.server.queueCommand("sync_now")
        rig.server.queueCommand("restart_player")
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val restart = GlobalScope.async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { rig.settings.restartRequests.first() }

        assertEquals(WorkInfo.State.SUCCEEDED, rig.runWorker<HeartbeatWorker>())

        val sent = rig.server.heartbeats().single()
        assertEquals("1.40.2", sent.get("version").asString)
        assertEquals(rig.auth.getDeviceUUID(), sent.get("device_uuid").asString)
        assertTrue(sent.get("storage_total").asLong > 0)
        assertEquals("Faixa", sent.getAsJsonObject("now_playing").get("title").asString)
        assertEquals(40, rig.settings.volumePercent.value)
        // The sync_now command shows up as exactly one unique work named GestorAudioSyncNow.
        assertEquals(1, WorkManager.getInstance(rig.context).getWorkInfosForUniqueWork("GestorAudioSyncNow").get().size)
        runBlocking { withTimeout(5_000) { restart.await() } }
        assertEquals(ProgrammingLock("overdue", "Bloqueada", "Pague", 3), rig.settings.programmingLock.value)
        // The server's trial ends an hour after the player was added, so an end time later than
        // now shows that the reply's trial reached the settings.
        assertTrue(rig.settings.trialEndsAtMs.value > System.currentTimeMillis())
        // The invoice fell due three days ago, which gives an overdue banner.
        assertEquals("overdue", rig.settings.billingBanner.value?.kind)
    }
}
