/*
 * Drives the signed-in account area against the test server. Each test signs in through the login
 * form, then lists the account's players, binds one to this device, starts the free trial or signs
 * out. Results are checked both on screen and in the server's state, which is read inside
 * rig.server.locked so the block runs under the server's state lock.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.lorvinex.gestoraudio.testing.UiRig
import com.lorvinex.gestoraudio.testing.UiRig.Companion.EMAIL
import com.lorvinex.gestoraudio.testing.UiRig.Companion.PASSWORD
import com.lorvinex.gestoraudio.testing.UiRig.Companion.PLAYER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountAreaTest {
    @get:Rule val rig = UiRig()

    /**
     * Ends on the activation-data screen, which every test here starts from.
     */
    private fun signIn() {
        rig.launch()
        rig.type(EMAIL, PASSWORD)
        rig.click("Entrar")
        rig.await("Dados de ativação")
    }

    @Test
    fun listsTheAccountPlayers() {
        signIn()
        rig.click("Meus players")
        rig.await("Conta: $EMAIL")
        listOf("Caixa", "Salão", "Depósito", "Aguardando ativação").forEach {
            rig.compose.onNode(hasText(it)).assertExists()
        }
    }

    @Test
    fun usesAPlayerOnThisDevice() {
        signIn()
        rig.click("Meus players")
        rig.await("Caixa")
        rig.click("Caixa")
        rig.await("Vamos deixar tudo pronto")
        // Using a player binds it on the server to this device's UUID.
        assertEquals(rig.deviceUuid(), rig.server.player(PLAYER).deviceUuid)
    }

    @Test
    fun startsTheFreeTrial() {
        signIn()
        // Matching on the Button role picks the action out from any other node that carries the
        // same text.
        val role = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        rig.compose.onNode(hasText("Ativar player") and role).performClick()
        rig.click("Teste grátis por 1 dia")
        rig.await("Vamos deixar tudo pronto")
        val trial = rig.server.locked { players.values.single { it.isTrial } }
        assertEquals(rig.deviceUuid(), trial.deviceUuid)
        // Starting the trial clears client 1's trialAvailable flag on the server.
        assertFalse(rig.server.locked { clients.getValue(1).trialAvailable })
    }

    @Test
    fun signsOut() {
        signIn()
        rig.click("Sair da conta")
        rig.await("Entrar na conta")
        assertTrue(rig.server.locked { accountTokens.isEmpty() })
    }
}
