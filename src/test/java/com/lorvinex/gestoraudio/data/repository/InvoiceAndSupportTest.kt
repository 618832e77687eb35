/*
 * After activating a player against the rig's server, checks two repositories. InvoiceRepository
 * must map the open bill to a status, a formatted amount, a due date and a pay flag.
 * SupportRepositoryImpl must open a ticket whose message is trimmed and which carries the app
 * version.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.billing.InvoiceStatus
import com.lorvinex.gestoraudio.domain.repository.SupportResult
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvoiceAndSupportTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun invoiceShowsTheOpenBill() = runBlocking {
        rig.activate()
        val invoice = InvoiceRepository(rig.api).load()!!
        assertEquals(InvoiceStatus.PENDING, invoice.status)
        // The amount is formatted in reais, with a comma before the cents.
        assertEquals("R$ 99,90", invoice.amount)
        assertEquals("2030-01-10", invoice.dueDate)
        assertTrue(invoice.showPay)
    }

    @Test
    fun supportOpensATicket() = runBlocking {
        rig.activate()
        // The padded message must reach the server trimmed; the returned result is cast to Sent,
        // and its ticket id must start with T-.
        val sent = SupportRepositoryImpl(rig.api).send("problem", "  O som parou de tocar hoje cedo. ", "req-1", ServerRig.EMAIL)
        assertTrue((sent as SupportResult.Sent).ticketId.startsWith("T-"))
        // single() also checks that exactly one ticket was opened.
        val ticket = rig.server.tickets().single()
        assertEquals("O som parou de tocar hoje cedo.", ticket.get("message").asString)
        assertEquals("1.40.2", ticket.get("app_version").asString)
    }
}
