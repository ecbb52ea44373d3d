/*
 * Checks that DateFormatter.parseDay and parseMonth cut a timestamp back to local midnight, either
 * of its own day or of the first day of its month.
 */
package com.velrotix.accounting.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The day and month keys that the transaction lists group by. */
@RunWith(RobolectricTestRunner::class)
class DateFormatterTest {
    /**
     * The calendar is cleared first, so seconds and milliseconds are zero instead of taken from
     * the current time. The month is zero-based, matching Calendar's constants.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, minute) }.timeInMillis

    @Test
    fun dayAndMonthKeysTruncateToLocalMidnight() {
        assertEquals(at(2024, Calendar.MARCH, 5), DateFormatter.parseDay(at(2024, Calendar.MARCH, 5, 14, 30)).time)
        assertEquals(at(2024, Calendar.MARCH, 5), DateFormatter.parseDay(at(2024, Calendar.MARCH, 5, 23, 59)).time)
        assertEquals(at(2024, Calendar.MARCH, 1), DateFormatter.parseMonth(at(2024, Calendar.MARCH, 31, 23, 59)).time)
    }
}
