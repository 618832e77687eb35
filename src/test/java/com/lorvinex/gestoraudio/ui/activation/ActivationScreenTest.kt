package com.lorvinex.gestoraudio.ui.activation

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.lorvinex.gestoraudio.testing.UiRig
import com.lorvinex.gestoraudio.testing.UiRig.Companion.PLAYER
import com.lorvinex.gestoraudio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationScreenTest {
    @get:Rule val rig = UiRig()

    @Test
    fun activatesWithATypedCode() {
        rig.enroll("482913")
        rig.await("Início")
        val player = rig.server.player(PLAYER)
        assertEquals(rig.deviceUuid(), player.deviceUuid)
        // Binding consumes the player's temporary code on the server.
        assertNull(player.tempCode)
    }

    @Test
    fun activatesWithTheCodeOfAnAtivarLink() {
        val link = Uri.parse("meuradiocomercial://ativar?codigo=GA7K9QX2MP")
        rig.launch(Intent(Intent.ACTION_VIEW, link, rig.app, MainActivity::class.java))
        rig.click("Tenho um código de ativação")
        // The link's codigo parameter fills the code field before the user types anything.
        rig.compose.onNode(hasSetTextAction()).assertTextEquals("GA7K9QX2MP")
        rig.await("Código recebido do seu cadastro")
        rig.click("Conectar")
        // Connecting with the link's code lands on the permissions onboarding, as a typed code
        // does.
        rig.await("Vamos deixar tudo pronto")
        assertEquals(rig.deviceUuid(), rig.server.player(PLAYER).deviceUuid)
    }

    @Test
    fun refusesACodeOfTheWrongFormatLocally() {
        rig.launch()
        rig.click("Tenho um código de ativação")
        rig.compose.onNode(hasSetTextAction()).performTextInput("AB7K9XQ2")
        rig.click("Conectar")
        rig.await("Código inválido. Use o código do seu player")
        // Every player still has no device, so the refused code bound nothing.
        assertTrue(rig.server.locked { players.values.all { it.deviceUuid == null } })
    }
}
