/*
 * Highlight kinds for order status pills, chosen by OrdersLogic.pill from the payment state.
 */
package com.lorvinex.gestoraudio.core.store

enum class OrderPillKind {
    PAID,
    WAITING,
    ALERT,
    NEUTRAL,
}
