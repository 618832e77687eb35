/*
 * Renders the schedule row at one lazy-list position. It formats the entry's start time and marks
 * the row as pending. It decides whether the row gets a play callback. Pending state is read from
 * the shared UI state each time a row is composed.
 */
package com.lorvinex.gestoraudio.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lorvinex.gestoraudio.core.schedule.ProgrammingTimeline
import com.lorvinex.gestoraudio.core.schedule.TimelineEntry
import java.text.SimpleDateFormat
import java.util.Date

internal class ScheduleItemContent(
    private val items: List<TimelineEntry>,
    private val fmt: SimpleDateFormat,
    private val uiState: State<ScheduleUi>,
    private val viewModel: ScheduleViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        // An entry with no start time shows the placeholder "--:--" instead of a formatted time.
        val start = e.startMs?.let { fmt.format(Date(it)) } ?: "--:--"
        // Marks every row whose id equals the pending id.
        val pending = uiState.value.pendingId == e.id
        // Only non-live music entries can be played, and only while nothing is pending.
        val rowAction = if (!e.live && ProgrammingTimeline.isMusic(e.type)) {
            if (uiState.value.pendingId == null) PlayEntryAction(viewModel, e)
            else null
        } else null
        SequenceRow(
            e = e,
            time = start,
            pending = pending,
            onPlay = rowAction,
        )
    }
}
