/*
 * Tests OperatingHours against fixed instants built in GMT-03:00, the same offset the configs use.
 * Each config gives an enabled flag, opening and closing times, ISO weekdays and a zone offset.
 * The tests cover windows that cross midnight, plain daytime windows, disabled or null configs,
 * and the label and offset for the next opening.
 */
package com.lorvinex.gestoraudio.core.schedule

import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OperatingHoursTest {

    /** 2026-12-14 is a Monday (ISO day 1), in the config's own zone. */
    private fun at(day: Int, hour: Int, minute: Int = 0): Long =
        Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00")).apply {
            // clear() zeroes the seconds and milliseconds. Day 1 gives December 14, so day n is
            // ISO weekday n for n from 1 to 7.
            clear(); set(2026, Calendar.DECEMBER, 13 + day, hour, minute)
        }.timeInMillis

    /**
     * Open on Mondays only, from 22:00 until 02:00 the next morning.
     */
    private val night = OperatingHoursConfig(true, "22:00", "02:00", listOf(1), "-03:00")

    @Test
    fun windowAcrossMidnightBelongsToTheDayItOpened() {
        assertTrue(OperatingHours.isOpen(night, at(1, 23)))
        assertTrue(OperatingHours.isOpen(night, at(2, 1, 30)))   // Tuesday early morning: Monday's night
        assertFalse(OperatingHours.isOpen(night, at(2, 2)))
        assertFalse(OperatingHours.isOpen(night, at(2, 23)))     // Tuesday is not listed
        assertFalse(OperatingHours.isOpen(night, at(1, 1)))      // Sunday was not listed
    }

    @Test
    fun sameDayWindowAndDisabledConfig() {
        val day = OperatingHoursConfig(true, "08:00", "18:00", listOf(1, 2, 3, 4, 5), "-03:00")
        assertTrue(OperatingHours.isOpen(day, at(3, 8)))
        // The closing time is exclusive, so 18:00 already counts as closed.
        assertFalse(OperatingHours.isOpen(day, at(3, 18)))
        assertFalse(OperatingHours.isOpen(day, at(6, 10)))       // Saturday
        // A disabled config, or no config at all, counts as always open.
        assertTrue(OperatingHours.isOpen(day.copy(enabled = false), at(6, 10)))
        assertTrue(OperatingHours.isOpen(null, at(6, 10)))
    }

    @Test
    fun nextOpeningAndTodaysOffset() {
        val day = OperatingHoursConfig(true, "08:00", "18:00", listOf(1, 3), "-03:00")
        assertEquals("hoje às 08:00", OperatingHours.nextOpenLabel(day, at(1, 7)))
        // At 09:00 on Monday today's opening has passed, so the label points to Wednesday's.
        assertEquals("qua às 08:00", OperatingHours.nextOpenLabel(day, at(1, 9)))
        // At 07:30 the opening is 30 minutes ahead, given as -30 together with the local date.
        assertEquals(OpeningToday("2026-12-14", -30), OperatingHours.openingToday(day, at(1, 7, 30)))
        // Tuesday is not listed, so there is no opening today.
        assertNull(OperatingHours.openingToday(day, at(2, 9)))
    }
}
