/*
 * Builds a list key from the id, the start time and the live flag, e.g. id 7 with no start time
 * gives "7-null-false".
 */
package com.lorvinex.gestoraudio.ui.schedule

import com.lorvinex.gestoraudio.core.schedule.TimelineEntry

internal val TimelineEntryKey: (TimelineEntry) -> String = { "${it.id}-${it.startMs}-${it.live}" }
