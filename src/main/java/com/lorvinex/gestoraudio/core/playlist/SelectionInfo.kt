package com.lorvinex.gestoraudio.core.playlist

/** Estado de selección aguas arriba, tal como lo sirve el backend. */
data class SelectionInfo(
    val status: String = SelectionStatus.NONE,
    val playlistId: Long? = null,
    val scheduleId: Long? = null,
    val version: Int = 0,
    val updatedAt: String? = null,
) {
    /**
     * Revoked, none or any unknown status is inactive, and so is a missing playlistId.
     */
    val isActive: Boolean
        get() = (status == SelectionStatus.CONFIRMED || status == SelectionStatus.DEFAULT) &&
            playlistId != null
}
