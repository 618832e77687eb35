package com.lorvinex.gestoraudio.core.playlist

/**
 * Outcome of a refresh. Only Failed carries details, as a message.
 */
sealed class RefreshResult {
    object Success : RefreshResult()
    object Offline : RefreshResult()
    data class Failed(val message: String) : RefreshResult()

    /** Descartada porque un refresh más nuevo la reemplazó. */
    object Superseded : RefreshResult()
}
