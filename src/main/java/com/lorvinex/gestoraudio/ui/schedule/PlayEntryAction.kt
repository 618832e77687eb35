/*
 * Wraps one timeline entry as a callback with no arguments that asks the view model to play that
 * entry.
 */
package com.lorvinex.gestoraudio.ui.schedule

import com.lorvinex.gestoraudio.core.schedule.TimelineEntry

internal class PlayEntryAction(
    private val viewModel: ScheduleViewModel,
    private val entry: TimelineEntry,
) : () -> Unit {
    override fun invoke() {
        viewModel.play(entry)
    }
}
