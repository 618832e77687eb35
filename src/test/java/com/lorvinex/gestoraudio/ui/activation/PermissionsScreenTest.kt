/*
 * Walks the permissions onboarding after enrolment. The notification, Bluetooth and
 * battery-optimisation steps appear in that order, granting each one moves on, and the shell's
 * Início opens once all are resolved. A skipped step is remembered, so recreating the activity
 * does not bring the steps back.
 */
package com.lorvinex.gestoraudio.ui.activation

import android.Manifest
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsScreenTest {
    @get:Rule val rig = UiRig()

    @Test
    fun grantedStepsGoAwayAndTheShellOpens() {
        rig.enroll(skipPermissions = false)
        rig.compose.onNodeWithText("Player na barra de notificações").assertExists()
        // The permission is granted before the click, so the request the button makes comes back
        // granted and the step closes.
        shadowOf(rig.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rig.click("Permitir notificações")
        rig.await("Caixa de som Bluetooth")
        shadowOf(rig.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        rig.click("Permitir Bluetooth")
        rig.await("Rádio sempre no ar")
        rig.click("Abrir configuração")
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(rig.app).nextStartedActivity.action)
        // The user allows it in the system screen and comes back.
        shadowOf(rig.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(rig.app.packageName, true)
        // Stepping through STARTED to RESUMED plays the return from the settings screen, when the
        // app checks the exemption again.
        rig.scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rig.await("Início")
        // The completed onboarding is recorded on the device.
        assertTrue(PermissionsOnboarding.done(rig.app))
    }

    @Test
    fun skippedStepsAreNotAskedAgain() {
        rig.enroll(skipPermissions = false)
        listOf("Player na barra de notificações", "Caixa de som Bluetooth", "Rádio sempre no ar").forEach {
            rig.await(it)
            rig.click("Agora não")
        }
        rig.await("Início")
        // Recreate runs the activity anew, and the skipped steps must stay skipped.
        rig.scenario!!.recreate()
        rig.await("Início")
        rig.compose.onNodeWithText("Vamos deixar tudo pronto").assertDoesNotExist()
    }
}
