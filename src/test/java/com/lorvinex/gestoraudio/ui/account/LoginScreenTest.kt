/*
 * Exercises the login screen end to end: email and CPF sign-in, a wrong password, account creation
 * and the reset-link request. After each flow the test reads the server's account tokens, so it
 * fails if the screen changes without a token being issued, or if a token is issued without the
 * screen changing.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lorvinex.gestoraudio.testing.UiRig
import com.lorvinex.gestoraudio.testing.UiRig.Companion.EMAIL
import com.lorvinex.gestoraudio.testing.UiRig.Companion.PASSWORD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val rig = UiRig()

    /**
     * Lists the account ids that hold a token; EMAIL's account is id 1, so a successful login
     * yields [1].
     */
    private fun signedIn() = rig.server.locked { accountTokens.values.toList() }

    @Test
    fun logsInWithEmail() {
        rig.launch()
        rig.type(EMAIL, PASSWORD)
        rig.click("Entrar")
        rig.await("Ativar player")
        assertEquals(listOf(1L), signedIn())
    }

    @Test
    fun logsInWithCpf() {
        rig.launch()
        rig.click("CPF")
        rig.type("52998224725", PASSWORD)
        // The field shows the typed digits in dotted CPF form, here 52998224725 as 529.982.247-25.
        rig.compose.onNode(hasText("529.982.247-25")).assertExists()
        rig.click("Entrar")
        rig.await("Ativar player")
        assertEquals(listOf(1L), signedIn())
    }

    @Test
    fun wrongPasswordShowsTheError() {
        rig.launch()
        rig.type(EMAIL, "errada123")
        rig.click("Entrar")
        rig.await("E-mail, CPF ou senha incorretos.")
        rig.compose.onNode(hasText("Entrar na conta")).assertExists()
        // A refused login must issue no token.
        assertTrue(signedIn().isEmpty())
    }

    @Test
    fun registersAnAccount() {
        rig.launch()
        rig.click("Criar minha conta")
        rig.type("João Lima", "joao@mercadolima.example", "11144477735", "segredo123", "segredo123")
        // onNode needs exactly one toggleable node on the form, and scrolling comes first because
        // the control may sit below the visible area.
        rig.compose.onNode(isToggleable()).performScrollTo().performClick()
        rig.compose.onNode(hasText("Criar conta") and hasClickAction()).performScrollTo().performClick()
        rig.await("Liberar o app")
        val account = rig.server.locked { accounts.single { it.email == "joao@mercadolima.example" } }
        assertEquals("João Lima" to "11144477735", account.name to account.cpf)
        // Registering also signs the new account in.
        assertEquals(listOf(account.id), signedIn())
    }

    @Test
    fun asksForAPasswordResetLink() {
        rig.launch()
        rig.click("Esqueci minha senha")
        rig.type(EMAIL)
        rig.click("Enviar link")
        rig.await("enviamos o link para criar uma senha nova")
        assertEquals(listOf(EMAIL), rig.server.locked { passwordResets.toList() })
    }
}
