package com.lorvinex.gestoraudio.core.playlist

/**
 * Outcome of a selection. Only Rejected is a failure, and Pending is not yet confirmed.
 */
sealed class SelectResult {
    /** El choice quedó como pending. */
    object Pending : SelectResult()

    /** Ya era la confirmada y activa. */
    object AlreadySelected : SelectResult()

    /**
     * Confirmado aguas arriba. `changed` = cambió la activa.
     */
    data class Confirmed(val selection: SelectionInfo, val changed: Boolean) : SelectResult()

    /** Fallo al confirmar. */
    data class Rejected(val kind: FailureKind, val message: String) : SelectResult()
}
