/*
 * Pure tests of OrdersLogic. They cover how an order status maps to a display pill, with the
 * server label as fallback; when an order can be paid or dismissed; and a newest-first sort that
 * keeps equal dates in their input order.
 */
package com.lorvinex.gestoraudio.core.store

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersLogicTest {

    @Test
    fun pillFallsBackToTheServerLabel() {
        assertEquals(OrderPill("PAGO", OrderPillKind.PAID), OrdersLogic.pill("paid", "x"))
        // An unknown status uses the server label, trimmed and upper-cased, with the neutral kind.
        assertEquals(OrderPill("EM PRODUÇÃO", OrderPillKind.NEUTRAL), OrdersLogic.pill("weird", " em produção "))
        // When both status and label are blank, the pill falls back to REGISTRADO.
        assertEquals(OrderPill("REGISTRADO", OrderPillKind.NEUTRAL), OrdersLogic.pill("", ""))
    }

    @Test
    fun payableAndDismissibleRules() {
        // 1990 with pending and received is payable. A zero amount, a paid status or a completed
        // order each make it not payable.
        assertTrue(OrdersLogic.payable(1990, "pending", "received"))
        assertFalse(OrdersLogic.payable(0, "pending", "received"))
        assertFalse(OrdersLogic.payable(1990, "paid", "received"))
        assertFalse(OrdersLogic.payable(1990, "none", "completed"))
        assertTrue(OrdersLogic.dismissible("failed", "received"))
        assertFalse(OrdersLogic.dismissible("partially_refunded", "received"))
        assertFalse(OrdersLogic.dismissible("none", "completed"))
    }

    @Test
    fun newestFirstKeepsTiesInOrder() {
        val items = listOf("a" to "2026-01-01", "b" to "2026-03-01", "c" to "2026-01-01")
        // b is the newest. a and c share a date and stay in input order, so the sort must be
        // stable.
        assertEquals(listOf("b", "a", "c"), OrdersLogic.newestFirst(items) { it.second }.map { it.first })
    }
}
