/*
 * Drives the Opções screen after enrolment: the support form, the invoice card, launcher mode,
 * disconnecting and the stored crash. Each test also checks the effect outside the screen: in the
 * server's tickets, the package manager's component state, the auth state or CrashRecorder.
 */
package com.lorvinex.gestoraudio.ui.settings

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import com.lorvinex.gestoraudio.core.monitoring.CrashRecorder
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.testing.UiRig
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rig = UiRig()

    private fun openSettings() {
        rig.enroll()
        rig.click("Opções")
        rig.await("ESTE APARELHO")
    }

    @Test
    fun supportTicketSentAndEmptyMessageRefused() {
        openSettings()
        rig.click("Suporte")
        rig.click("Enviar")
        rig.await("Descreva com pelo menos 10 caracteres.")
        // An empty message is refused before anything is sent.
        assertTrue(rig.server.tickets().isEmpty())

        rig.compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("A música parou no salão.")
        rig.click("Enviar")
        rig.await("Mensagem enviada")
        val ticket = rig.server.tickets().single()
        assertEquals("A música parou no salão.", ticket.get("message").asString)
        // The ticket id the server assigned is shown back to the user.
        assertTrue(rig.shows(ticket.get("_ticket").asString))
    }

    @Test
    fun invoiceShown() {
        // The amount is in cents, so 12_345 shows as R$ 123,45.
        rig.server.setInvoice("overdue", 12_345, "2030-02-01")
        openSettings()
        rig.await("FATURA")
        listOf("VENCIDA", "R$ 123,45", "2030-02-01").forEach { assertTrue(it, rig.shows(it)) }
    }

    @Test
    fun launcherModeBegunAndDisabled() {
        val alias = ComponentName(rig.app, "com.lorvinex.gestoraudio.HomeLauncherAlias")
        openSettings()
        rig.click("Modo tela inicial")
        rig.click("Ativar")
        // onActivity runs the block on the main thread before it returns, so asked is set by the
        // next line.
        lateinit var asked: Intent
        rig.scenario!!.onActivity { asked = shadowOf(it).nextStartedActivity }
        // The request may be either a home-category intent or a role request; the intent is
        // printed if it is neither.
        assertTrue(asked.toString(), asked.hasCategory(Intent.CATEGORY_HOME) || asked.action == "android.app.role.action.REQUEST_ROLE")
        // Turning launcher mode on enables the launcher alias component.
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, rig.app.packageManager.getComponentEnabledSetting(alias))

        rig.click("Desativar")
        // Turning it off disables the alias again.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, rig.app.packageManager.getComponentEnabledSetting(alias))
    }

    @Test
    fun disconnectClearsTheEnrolment() {
        openSettings()
        rig.click("Desconectar este aparelho")
        rig.click("Desconectar")
        rig.await("Tenho um código de ativação")
        // The local sign-in state is cleared as well as the screen.
        assertFalse(AuthManager(rig.app).isAuthenticated())
    }

    @Test
    fun crashShownAndCleared() {
        // A crash of the last run, recorded by the handler the app installs at start.
        thread(name = "worker") { throw IllegalStateException("Falha de teste") }.join()
        rig.enroll()
        rig.await("Erro anterior detectado")
        rig.click("Fechar")
        rig.click("Opções")
        rig.await("ÚLTIMO ERRO")
        assertTrue(rig.shows("IllegalStateException: Falha de teste"))

        rig.click("Limpar")
        // Limpar removes the card at once and clears the stored crash.
        assertFalse(rig.shows("ÚLTIMO ERRO"))
        assertNull(CrashRecorder.last(rig.app))
    }
}
