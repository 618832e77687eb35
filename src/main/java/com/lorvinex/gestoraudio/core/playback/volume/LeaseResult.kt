package com.lorvinex.gestoraudio.core.playback.volume

/**
 * A when over this enum is exhaustive with just GRANTED and BUSY.
 */
enum class LeaseResult {
    /** Lease concedido. */
    GRANTED,

    /** Lease ocupado por outra inserção. */
    BUSY,
}
