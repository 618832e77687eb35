package com.lorvinex.gestoraudio.ui.insertions

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lorvinex.gestoraudio.stub.Choice
import com.lorvinex.gestoraudio.stub.OperatingHoursWire
import com.lorvinex.gestoraudio.stub.playerByCode
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsertionsScreenTest {
    @get:Rule val rig = UiRig()

    private fun openInsertions(query: String) {
        rig.enroll()
        rig.click("Anúncios")
        rig.await("Vinheta Padaria Estrela")
        rig.compose.onNode(hasSetTextAction()).performTextInput(query)
        rig.compose.waitForIdle()
    }

    private fun confirmPlay() {
        rig.click("Tocar agora")
        rig.compose.onNode(hasText("Tocar agora") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun programmingToggledLevelledAndSaved() {
        openInsertions("fechamento")
        rig.compose.onNode(isToggleable()).performClick()
        rig.click("Alta")
        rig.click("Salvar")
        rig.await("Pronto. A sua programação está sendo atualizada")
        val saved = rig.server.player(UiRig.PLAYER).choices.getValue(2003)
        assertEquals(true to "high", saved.enabled to saved.level)
    }

    @Test
    fun onDemandInsertionPlayedAndStopped() {
        // On the stand-in, which the sync brings: the store open at any hour of any day the test runs, and
        // no insertion in the schedule, so no programmed one holds the volume when one is asked for.
        rig.server.locked {
            site.openingHours = OperatingHoursWire(enabled = false)
            playerByCode(UiRig.PLAYER).choices += seed.insertions.associate { it.id to Choice(false, it.defaultLevel) }
        }
        openInsertions("Vinheta")
        rig.await("Tocar agora")

        confirmPlay()
        rig.await("Inserção concluída: Vinheta Padaria Estrela")

        // Stopped while on air: the stand-in holds its answers (its state lock), so the insertion is
        // still being authorised when "Parar" is tapped (under Robolectric it would end within one idle).
        rig.server.locked {
            confirmPlay()
            rig.await("TOCANDO AGORA")
            rig.click("Parar")
            rig.compose.waitUntil(5_000) { !rig.shows("TOCANDO AGORA") }
        }
        rig.compose.waitForIdle()
        assertFalse(rig.shows("Inserção concluída"))
        assertTrue(rig.shows("Tocar agora"))
    }
}
