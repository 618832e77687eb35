/*
 * Closed set of sync phases, so a when over SyncState can cover every variant without an else
 * branch.
 */
package com.lorvinex.gestoraudio.core.sync

sealed interface SyncState {

    data object Idle : SyncState

    data object Checking : SyncState

    /**
     * done counts finished items out of total; playing defaults to false.
     */
    data class Downloading(
        val done: Int,
        val total: Int,
        val playing: Boolean = false,
    ) : SyncState

    data object Validating : SyncState

    data object Applying : SyncState

    data class Success(val newFiles: Int, val scheduleId: Long) : SyncState

    data class Failed(val reason: String) : SyncState

    data object Offline : SyncState
}
