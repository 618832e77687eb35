package com.lorvinex.gestoraudio.ui

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.ComponentName
import androidx.compose.ui.test.onNodeWithText
import androidx.work.WorkManager
import com.lorvinex.gestoraudio.core.security.KioskAdminReceiver
import com.lorvinex.gestoraudio.testing.UiRig
import com.lorvinex.gestoraudio.workers.WorkScheduler
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What starting the app wires: the Hilt graph's objects, the top banner, the crash notice and kiosk mode. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rig = UiRig()

    @Test
    fun hiltBuildsViewModelsAndWorkersWithTheirRealDependencies() {
        rig.enroll()
        // The sync MainActivity schedules runs as a SyncWorker that HiltWorkerFactory builds, and Home's
        // HomeViewModel (hiltViewModel()) shows the playlist that sync stored.
        rig.await("Padaria Manhã")
        assertEquals(1, rig.server.syncCompletes().size)
    }

    @Test
    fun topBannerShowsTheTrialAHeartbeatSetAndOpensTheStore() {
        rig.enroll()
        rig.await("Início")
        // Once no heartbeat is on its way (one asked for keeps its place), the next carries the trial.
        val heartbeats = WorkManager.getInstance(rig.app)
        rig.runUntil { heartbeats.getWorkInfosForUniqueWork("GestorAudioHeartbeatNow").get().all { it.state.isFinished } }
        rig.server.player(UiRig.PLAYER).trialEndsAt = Instant.now().plus(Duration.ofHours(20))
        WorkScheduler.heartbeatNow(rig.app)
        rig.await("ATIVAR PLAYER")
        rig.click("ATIVAR PLAYER")
        rig.await("Player adicional")
    }

    @Test
    fun aCrashOfTheLastRunShowsOnceAndCopiesItsDetails() {
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("disco cheio"))
        rig.enroll()
        rig.await("Erro anterior detectado")
        rig.click("Copiar detalhes")
        val copied = rig.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.contains("disco cheio"))
        rig.click("Fechar")
        rig.scenario!!.recreate()
        rig.await("Início")
        rig.compose.onNodeWithText("Erro anterior detectado").assertDoesNotExist()
    }

    @Test
    fun asDeviceOwnerTheActivityEntersLockTaskMode() {
        val dpm = rig.app.getSystemService(DevicePolicyManager::class.java)!!
        shadowOf(dpm).setDeviceOwner(ComponentName(rig.app, KioskAdminReceiver::class.java))
        rig.launch()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, rig.app.getSystemService(ActivityManager::class.java)!!.lockTaskModeState)
        assertTrue(dpm.isLockTaskPermitted(rig.app.packageName))
    }
}
