/*
 * Checks error paths against the rig's server. Refusals carry the server's own messages, and a
 * dropped device session logs only the player out. A price change is reported with the new product
 * and no request is created, and an unknown insertion maps to NotFound. With the server stopped,
 * each caller reports being offline while the player stays authenticated. Callers are built
 * directly on the rig's api and auth.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.di.InsertionModule
import com.lorvinex.gestoraudio.core.insertion.RemoteResult
import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import com.lorvinex.gestoraudio.domain.repository.SupportResult
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's refusals and an unreachable server, as the app's callers see them. */
@RunWith(RobolectricTestRunner::class)
class ServerErrorsTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun aWrongActivationCodeIsRefusedWithTheServersMessage() {
        // activate returns a Result whose exception message carries the server's text, and no
        // session is kept.
        assertEquals("Código inválido ou expirado.", rig.activate("GA00000000").exceptionOrNull()?.message)
        assertFalse(rig.auth.isAuthenticated())
    }

    @Test
    fun unauthorizedEndsOnlyWhatWasRejected() = runBlocking {
        // A wrong password fails the account login only.
        assertEquals("E-mail, CPF ou senha incorretos.", rig.login("errada").exceptionOrNull()?.message)
        assertFalse(rig.auth.isAccountLogged)
        // The server drops this device's session: the next call logs the player out.
        rig.activate()
        // Removing the device tokens on the server makes the next device call unauthorized.
        rig.server.locked { deviceTokens.clear() }
        // The rejected call yields a null invoice and clears the player session.
        assertNull(InvoiceRepository(rig.api).load())
        assertFalse(rig.auth.isAuthenticated())
        // consumeLocalReset reports that a local reset is due after the session was dropped.
        assertTrue(rig.auth.consumeLocalReset())
    }

    @Test
    fun aChangedPriceComesBackWithTheNewProductAndNothingIsCreated() = runBlocking {
        rig.activate()
        val store = StoreRepositoryImpl(rig.api, rig.auth)
        val product = (store.catalog() as StoreQuery.Ok).value.products.first { it.id == 501L }
        rig.server.setPrice(501, 5990)
        // The product still carries the old price, and the answer brings the new one at 5990
        // cents.
        val changed = store.submit("key-1", product, 1, emptyMap()) as StoreSubmit.PriceChanged
        assertEquals(5990L, changed.product.priceCents)
        assertEquals("O valor deste serviço mudou para R$ 59,90.", changed.message)
        // No request record exists on the server after the refused submit.
        assertEquals(0, rig.server.locked { requests.size })
    }

    @Test
    fun anUnknownInsertionIsNotFound() = runBlocking {
        rig.activate()
        // 9999 is an id the server does not know.
        assertEquals(RemoteResult.NotFound, InsertionModule.provideInsertionRemote(rig.api).authorize(9999))
    }

    @Test
    fun offlineCallersKeepWhatTheyCanAndSaySo() = runBlocking {
        rig.activate()
        val playlists = rig.playlists.apply { refresh() }
        // From here on, every call fails to connect.
        rig.server.stop()
        // The choice waits for the connection, under the same request id.
        assertEquals(SelectResult.Pending, playlists.select(11))
        // The choice is kept as pending in the snapshot rather than dropped.
        assertEquals(11L, playlists.snapshot.value.pending?.playlistId)
        assertEquals(StoreQuery.Offline, StoreRepositoryImpl(rig.api, rig.auth).catalog())
        // Support also reports Offline, even with an empty reply e-mail.
        assertEquals(SupportResult.Offline, SupportRepositoryImpl(rig.api).send("problem", "Sem som desde cedo.", "r1", ""))
        // Unreachable is checked with is rather than equality, so the test does not depend on the
        // data it carries.
        assertTrue(InsertionModule.provideInsertionRemote(rig.api).authorize(2001) is RemoteResult.Unreachable)
        assertEquals("Sem conexão com o servidor. Verifique a internet e tente de novo.", rig.login().exceptionOrNull()?.message)
        // Losing the connection doesn't end the player's session.
        assertTrue(rig.auth.isAuthenticated())
    }
}
