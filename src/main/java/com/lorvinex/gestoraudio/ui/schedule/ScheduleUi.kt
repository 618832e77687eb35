/*
 * Immutable snapshot of the schedule screen; the defaults describe an unloaded screen with no
 * pending entry and no entries.
 */
package com.lorvinex.gestoraudio.ui.schedule

import com.lorvinex.gestoraudio.core.schedule.TimelineEntry

data class ScheduleUi(
    val loaded: Boolean = false,
    val pendingId: Long? = null,
    val message: String = "",
    val hours: String = "",
    val playlist: String = "",
    val lastSync: String = "--:--",
    val entries: List<TimelineEntry> = emptyList(),
)
