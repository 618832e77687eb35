/*
 * Orders schedule items by ascending position, for use with any sort or collection that takes a
 * Comparator.
 */
package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.data.models.network.ScheduleItemDto

import java.util.Comparator

import kotlin.comparisons.compareValues

class ScheduleItemPositionComparator : Comparator<ScheduleItemDto> {

    override fun compare(a: ScheduleItemDto, b: ScheduleItemDto): Int {
        // compareValues puts a null position before any non-null one, and equal positions give
        // zero.
        return compareValues(a.position, b.position)
    }
}
