/*
 * Seeds two orders for client 1 on the server, opens Meus pedidos through Opções and deletes one
 * order from the history. The test then checks both the screen and the server's dismissed flags.
 */
package com.lorvinex.gestoraudio.ui.orders

import androidx.compose.ui.test.hasText
import com.lorvinex.gestoraudio.stub.StoreRequest
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrdersScreenTest {
    @get:Rule val rig = UiRig()

    @Test
    fun ordersListedAndOneRemoved() {
        // Two orders of the client on the stand-in: a paid jingle (kept) and a free narration.
        rig.server.locked {
            // The orders are seeded under the server lock before enrolment, so the list the app
            // loads already holds both.
            requests += StoreRequest("SR-1", 1, "k1", productWire(products[1]), 1, mapOf(), "2030-01-01 10:00:00")
                .apply { paymentState = "paid" }
            requests += StoreRequest("SR-2", 1, "k2", productWire(products[3]), 1, mapOf(), "2030-01-02 10:00:00")
        }
        rig.enroll()
        rig.click("Opções")
        rig.click("Meus pedidos")
        rig.await("Jingle personalizado")
        rig.await("Narração de teste")

        rig.click("Excluir do histórico")
        rig.click("Excluir")
        rig.compose.waitUntil(10_000) { rig.compose.onAllNodes(hasText("Narração de teste")).fetchSemanticsNodes().isEmpty() }
        assertTrue(rig.compose.onAllNodes(hasText("Jingle personalizado")).fetchSemanticsNodes().isNotEmpty())
        // Deleting marks the order dismissed on the server rather than removing it, and only SR-2,
        // the unpaid order, is marked.
        assertEquals(listOf("SR-2"), rig.server.locked { requests.filter { it.dismissed }.map { it.id } })
    }
}
