package com.lorvinex.gestoraudio.core.insertion

/** Wire `phase` of the `insertion` log event. */
enum class InsertionPhaseEvent(val code: String) {
    /**
     * Codes are what encode writes under phase; decode returns them unparsed.
     */
    REQUESTED("requested"),
    STARTED("started"),
    COMPLETED("completed"),
    INTERRUPTED("interrupted"),
    FAILED("failed"),
}
