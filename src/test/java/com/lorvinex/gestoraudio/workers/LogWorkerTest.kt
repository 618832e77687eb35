/*
 * Fills the log table for the activated player, runs LogWorker once, and checks what the server
 * received and what is left pending. The insertion log's message is written with
 * InsertionLogCodec, and the server must get it back as a meta object whose phase is started. A
 * log belonging to another player is not among those sent, yet afterwards nothing is left pending
 * for that player either.
 */
package com.lorvinex.gestoraudio.workers

import androidx.work.WorkInfo
import com.lorvinex.gestoraudio.core.database.entity.LogEntity
import com.lorvinex.gestoraudio.core.insertion.InsertionEvent
import com.lorvinex.gestoraudio.core.insertion.InsertionLogCodec
import com.lorvinex.gestoraudio.core.insertion.InsertionPhaseEvent
import com.lorvinex.gestoraudio.testing.AppRig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogWorkerTest {
    private val rig = AppRig()

    @After
    fun tearDown() = rig.close()

    @Test
    fun pendingLogsAreSentInBatchesThenDeleted() = runBlocking {
        rig.activate()
        val uuid = rig.auth.getPlayerUuid()!!
        repeat(120) { rig.logDao.insertLog(LogEntity(event = "playback", mediaId = 1001, message = "m$it", playerUuid = uuid)) }
        val insertion = InsertionEvent(InsertionPhaseEvent.STARTED, "s1", 2001, "Vinheta")
        rig.logDao.insertLog(LogEntity(event = "insertion", mediaId = 2001, message = InsertionLogCodec.encode(insertion), playerUuid = uuid))
        rig.logDao.insertLog(LogEntity(event = "playback", mediaId = 1, message = "other", playerUuid = "another-player"))

        assertEquals(WorkInfo.State.SUCCEEDED, rig.runWorker<LogWorker>())

        val sent = rig.server.logs()
        // The 120 playback logs plus the one insertion log; the other player's log is not counted.
        assertEquals(121, sent.size)
        val meta = sent.single { it.get("event").asString == "insertion" }.getAsJsonObject("meta")
        assertEquals("started", meta.get("phase").asString)
        assertTrue(rig.logDao.getPendingLogs(uuid).isEmpty())
        assertTrue(rig.logDao.getPendingLogs("another-player").isEmpty())
    }
}
