/*
 * Runs the account flows against the rig's local server. Login stores the account token and the
 * client name; register creates the account on the server and logs in. forgotPassword trims the
 * e-mail and records a reset request, and me lists the client's player codes.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun loginKeepsTheAccountTokenAndTheClientName() {
        // login returns a Result, and getOrThrow fails the test with the server's error if the
        // login failed.
        assertEquals(ServerRig.EMAIL, rig.login().getOrThrow().account?.email)
        assertTrue(rig.auth.isAccountLogged)
        assertEquals("Padaria Estrela", rig.settings.clientName)
    }

    @Test
    fun registerCreatesTheAccountAndLogsIn() = runBlocking {
        val r = rig.accounts().register("João Lima", "joao@exemplo.example", "111.444.777-35", "senha-forte", rig.server.siteUrl, acceptTerms = true)
        assertTrue(r.isSuccess)
        assertTrue(rig.auth.isAccountLogged)
        // The server side is checked directly: an account with the new e-mail must exist there.
        assertTrue(rig.server.locked { accounts.any { it.email == "joao@exemplo.example" } })
    }

    @Test
    fun forgotPasswordAsksForTheEmail() = runBlocking {
        // The spaces around the e-mail are trimmed before sending, so the server records only the
        // bare address.
        val r = rig.accounts().forgotPassword(" ${ServerRig.EMAIL} ", rig.server.siteUrl)
        assertEquals("Se o e-mail tiver cadastro, enviamos o link para criar uma senha nova.", r.getOrThrow())
        assertEquals(listOf(ServerRig.EMAIL), rig.server.locked { passwordResets.toList() })
    }

    @Test
    fun meListsTheClientsPlayers() = runBlocking {
        rig.login()
        val players = rig.accounts().me().getOrThrow().players
        // me relies on the account login just above, and the three codes come back in the server's
        // order.
        assertEquals(listOf("GA7K9QX2MP", "GAH4RT8WNZ", "GAP6DM3YKC"), players.map { it.playerCode })
    }
}
