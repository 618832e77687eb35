/*
 * Enrolls the device, opens the track editor from the programming screen, taps one track and
 * saves. It then polls the server for up to ten seconds until the player's disabled set is exactly
 * {1002}, and only then expects the confirmation text.
 */
package com.lorvinex.gestoraudio.ui.tracks

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TracksScreenTest {
    @get:Rule val rig = UiRig()

    @Test
    fun turnsATrackOffAndTheServerHoldsIt() {
        rig.enroll()
        rig.click("Programação")
        rig.compose.onNodeWithContentDescription("Editar as músicas da programação").performClick()
        rig.await("Café Coado")
        rig.click("Café Coado")
        rig.click("Salvar")
        rig.runUntil(10_000) { rig.server.player(UiRig.PLAYER).disabledTracks == setOf(1002L) }
        rig.await("Pronto. A sua programação está sendo atualizada")
    }
}
