/*
 * Drives Home against the real media player after enrolment. The sync's schedule is loaded into
 * the player, and the tests read the player's items, seeks, volume and play state alongside what
 * Home shows. The kind of each item is read from its artist metadata, such as MUSIC or JINGLE.
 * Conditions that depend on playback are polled with rig.runUntil, because the player moves on by
 * itself.
 */
package com.lorvinex.gestoraudio.ui.home

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import com.lorvinex.gestoraudio.testing.UiRig
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Listing the app's schedule package here brings its classes under Robolectric's bytecode
 * instrumentation, as framework classes are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorvinex.gestoraudio.core.schedule"])
class HomeScreenTest {
    @get:Rule val rig = UiRig()
    /**
     * Read on each access, and fails while rig.player is still null.
     */
    private val exo get() = rig.player!!.get().player

    /** Within the seed's opening hours (Mon–Sat 07:00–22:00), whenever the test runs. */
    @Before fun open() = rig.setClock("2030-01-07T10:00")

    private fun title(index: Int) = exo.getMediaItemAt(index).mediaMetadata.title.toString()

    /** Enrols, waits for the sync's whole schedule in the player and for it to play. */
    private fun playing() {
        rig.enroll()
        // Counts the items the server plans for this player; the loaded player must match this
        // count before playback is checked.
        val planned = rig.server.state.scheduleItems(rig.server.player(UiRig.PLAYER), "").size
        // startPlayerIfAsked runs on every poll, for up to 60 s, so a start the app requests is
        // carried out while the test waits.
        rig.runUntil(60_000) { rig.startPlayerIfAsked(); rig.player != null && exo.mediaItemCount == planned }
        rig.runUntil { exo.isPlaying }
        rig.compose.waitForIdle()
    }

    private fun shows(text: String) = rig.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun showsCurrentAndNextItemAndStatus() {
        playing()
        // Read together with the player, which moves on by itself, at a song.
        rig.runUntil {
            kind() == "MUSIC" && shows(title(exo.currentMediaItemIndex)) && shows(title(exo.nextMediaItemIndex)) &&
                shows("TOCANDO AGORA") && shows("Conectado")
        }
    }

    @Test
    fun skipMovesToTheNextItem() {
        playing()
        val seeks = mutableListOf<Pair<Int, Int>>()
        exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                // Only user seeks are recorded; automatic moves to the next item have a different
                // reason and are ignored.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += old.mediaItemIndex to new.mediaItemIndex
            }
        })
        // Only a song can be skipped: tap while Home shows the song that plays.
        rig.runUntil { kind() == "MUSIC" && shows(title(exo.currentMediaItemIndex)) }
        rig.compose.onNodeWithContentDescription("Próxima faixa").performClick()
        rig.runUntil(5_000) { seeks.isNotEmpty() }
        val (from, to) = seeks.single()
        // single() also fails if the tap caused more than one seek. The modulo covers a skip from
        // the last item: with 6 items, a skip from 5 goes to 0.
        assertEquals((from + 1) % exo.mediaItemCount, to)
    }

    @Test
    fun pausesAndResumes() {
        playing()
        rig.click("Pausar")
        rig.await("PAUSADO")
        // Besides the label, the player's playWhenReady is cleared.
        assertFalse(exo.playWhenReady)
        rig.click("Retomar")
        rig.runUntil { exo.isPlaying }
        rig.await("TOCANDO AGORA")
    }

    @Test
    fun volumeSlidersChangeThePlayersVolume() {
        // Without fades the volume reaches its level at once (the stand-in's tones are shorter than a fade).
        rig.server.state.site.audioSettings!!.addProperty("fade", "off")
        playing()
        // Seed audio settings: music 80 %, jingle 90 %; each slider scales its own kind.
        rig.compose.onNodeWithContentDescription("Volume da música").performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        rig.compose.onNodeWithContentDescription("Volume dos anúncios").performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        // Each expected level is the server level times the slider: 0.80 × 0.20 = 0.16 for music
        // and 0.90 × 0.50 = 0.45 for jingles, within 0.001. Each check waits until an item of that
        // kind is current.
        rig.runUntil { kind() == "MUSIC" && abs(exo.volume - 0.80f * 0.20f) < 0.001f }
        rig.runUntil { kind() == "JINGLE" && abs(exo.volume - 0.90f * 0.50f) < 0.001f }
    }

    /**
     * Null when there is no current item.
     */
    private fun kind() = exo.currentMediaItem?.mediaMetadata?.artist

    @Test
    fun insertionIntervalIsSetOnTheServer() {
        rig.enroll()
        rig.compose.onNodeWithContentDescription("Intervalo entre inserções: 3 músicas").performClick()
        rig.click("5")
        // The choice goes to the server, so the test polls for up to 10 s before it checks the
        // label.
        rig.runUntil(10_000) { rig.server.player(UiRig.PLAYER).interval == 5 }
        rig.await("A cada 5 músicas")
    }

    @Test
    fun silencingOtherAppsAsksForAccessAndGivesBackTheUsersOwnDoNotDisturb() {
        // The device is declared phone-capable before enrolment.
        shadowOf(rig.app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        rig.enroll()
        rig.compose.onNodeWithText("Permitir acesso ao Não perturbe").assertDoesNotExist()
        rig.compose.onNodeWithContentDescription("Silenciar ligações e notificações").performClick()
        rig.await("Permitir acesso ao Não perturbe")
        rig.click("Permitir")
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(rig.app).nextStartedActivity.action)
        // Back with access, and the user's own Do Not Disturb on: silencing takes it over, and turning
        // silencing off gives it back.
        val nm = rig.app.getSystemService(NotificationManager::class.java)!!
        shadowOf(nm).setNotificationPolicyAccessGranted(true)
        // The user's own Do Not Disturb, which lets alarms through.
        nm.notificationPolicy = NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS, 0, 0)
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS)
        // Stepping through STARTED to RESUMED plays the return from the access settings, so the
        // app sees the grant.
        rig.scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rig.runUntil { rig.compose.onAllNodesWithContentDescription("Ativar som", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // While silencing is on, the app's priority filter replaces the user's alarms filter.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.currentInterruptionFilter)
        rig.compose.onNodeWithContentDescription("Ativar som", substring = true).performClick()
        rig.compose.onNodeWithContentDescription("Silenciar ligações e notificações").assertExists()
        // Turning silencing off puts back the filter the user had.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, nm.currentInterruptionFilter)
    }

    @Test
    fun bluetoothSheetListsPairedDevices() {
        shadowOf(rig.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also {
            shadowOf(it).setName("Caixa do Salão")
            // The BluetoothClass constructor that takes a device class is not public, so
            // reflection calls it to mark the device as a loudspeaker.
            shadowOf(it).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass::class.java,
                ClassParameter.from(Int::class.javaPrimitiveType, BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)))
        }
        // The permission and the bonded devices are set before enrolment, so the sheet lists the
        // speaker as paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(speaker))
        rig.enroll()
        rig.compose.onNodeWithContentDescription("Bluetooth: desconectado").performClick()
        rig.await("Caixa do Salão")
        rig.await("PAREADO")
    }
}
