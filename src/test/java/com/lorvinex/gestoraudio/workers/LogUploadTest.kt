package com.lorvinex.gestoraudio.workers

import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lorvinex.gestoraudio.core.database.entity.LogEntity
import com.lorvinex.gestoraudio.testing.ServerRig
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    @get:Rule val rig = ServerRig()

    /** The parameters WorkManager hands a worker (work-testing 2.9 does not run on the app's work-runtime 2.10). */
    private fun params() = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run,
        Dispatchers.Unconfined, WorkManagerTaskExecutor(Runnable::run),
        object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker? = null
        },
        ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() },
    )

    @Test
    fun pendingLogsAreSentAndThenDropped() = runBlocking {
        rig.activate()
        val dao = rig.db.logDao()
        dao.insertLog(LogEntity(event = "play", mediaId = 1001, message = "Manhã de Sol", playerUuid = rig.auth.getPlayerUuid()))
        assertEquals(ListenableWorker.Result.success(), LogWorker(rig.context, params(), rig.api, dao, rig.auth).doWork())
        val sent = rig.server.logs().single()
        assertEquals("play", sent.get("event").asString)
        assertEquals(1001L, sent.getAsJsonObject("meta").get("media_id").asLong)
        assertEquals(emptyList<LogEntity>(), dao.getPendingLogs(rig.auth.getPlayerUuid()!!))
    }
}
