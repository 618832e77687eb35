package com.lorvinex.gestoraudio.core.playlist

/** Valores del contrato de selección. */
object SelectionStatus {
    /**
     * Only CONFIRMED and DEFAULT make a selection active, and matching is case-sensitive.
     */
    const val CONFIRMED = "confirmed"
    const val DEFAULT = "default"
    const val REVOKED = "revoked"
    const val NONE = "none"
}
