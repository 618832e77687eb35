/*
 * Exercises StoreRepositoryImpl against the server held by ServerRig. The rule gives each test a
 * fresh server and fresh app objects. setUp activates the default player and then builds the
 * repository on the rig's api and auth. The submit and order helpers chain a catalog lookup into a
 * submission, so most tests start from one confirmed request. From there they check history,
 * dismissal, checkout or account claiming, and read the server's own state through
 * rig.server.locked to see what actually reached it.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.domain.repository.StoreCheckout
import com.lorvinex.gestoraudio.domain.repository.StoreDismiss
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreRepositoryTest {
    @get:Rule val rig = ServerRig()
    private lateinit var store: StoreRepositoryImpl

    @Before
    fun setUp() {
        // activate returns a Result that is not checked here, so a failed activation only shows
        // later, for example as a ClassCastException when a later result is cast to StoreQuery.Ok.
        rig.activate()
        store = StoreRepositoryImpl(rig.api, rig.auth)
    }

    /** Orders two announcements (product 503) under [key]. */
    private suspend fun submit(key: String = "key-1"): StoreSubmit {
        // The cast throws if catalog is not Ok, and first throws NoSuchElementException if no
        // product has id 503, so either problem ends the test at this line.
        val product = (store.catalog() as StoreQuery.Ok).value.products.first { it.id == 503L }
        // The quantity 2 and these field values are the inputs behind the total asserted in the
        // idempotency test, so changing them changes that expectation.
        return store.submit(key, product, 2, mapOf("campaign_name" to "Pão de queijo", "text" to "Leve 10, pague 8."))
    }

    private suspend fun order(): StoreRequestDto = (submit() as StoreSubmit.Confirmed).request

    @Test
    fun catalogHasTheProductsAndCategories() = runBlocking {
        val catalog = (store.catalog() as StoreQuery.Ok).value
        assertEquals(listOf(501L, 502L, 503L, 504L), catalog.products.map { it.id })
        assertEquals(listOf("players", "producao"), catalog.categories.map { it.slug })
    }

    @Test
    fun theSameIdempotencyKeyAnswersTheFirstRequest() = runBlocking {
        // Both calls use the default key key-1, so the second is a replay: it must still be
        // Confirmed, flagged duplicate, and carry the first request's id.
        val first = submit() as StoreSubmit.Confirmed
        val again = submit() as StoreSubmit.Confirmed
        assertEquals(false, first.duplicate)
        assertEquals("R$ 79,80", first.request.totalFormatted)
        assertTrue(again.duplicate)
        assertEquals(first.request.id, again.request.id)
        // Exactly one request on the server shows that the replay created nothing new.
        assertEquals(1, rig.server.locked { requests.size })
    }

    @Test
    fun historyListsTheRequest() = runBlocking {
        val created = order()
        assertEquals(listOf(created.id), (store.history() as StoreQuery.Ok).value.map { it.id })
    }

    @Test
    fun dismissRemovesTheRequest() = runBlocking {
        assertEquals(StoreDismiss.Done, store.dismiss(order().id))
        assertEquals(emptyList<StoreRequestDto>(), (store.history() as StoreQuery.Ok).value)
    }

    @Test
    fun checkoutHandsOutAPixCode() = runBlocking {
        val created = order()
        val pix = store.checkout(created.id) as StoreCheckout.Ready
        assertTrue(pix.pixCode.startsWith("000201"))
        assertTrue(pix.expiresInSec > 0)
        // single() also fails the test if checkout left more than one request on the server.
        assertEquals("pending", rig.server.locked { requests.single().paymentState })
    }

    @Test
    fun claimAccountJoinsThePlayerToTheAccount() = runBlocking {
        // claimAccount runs after login; the expected set holds only 101, so a claim that joined
        // no player or an extra one fails.
        rig.login()
        assertTrue(store.claimAccount())
        assertEquals(setOf(101L), rig.server.locked { accounts.single().claimedPlayers.toSet() })
    }
}
