/*
 * Builds date strings and day-of-month numbers from the current time, using the default locale and
 * time zone.
 */
package com.ts.wordly.util

import java.text.SimpleDateFormat
import java.util.Calendar

object DateUtil {
    // "MMM dd"
    fun getFormattedDateForDaily(): String {
        // The pattern's spaces appear in the output, so the result is like " Mar 05 ".
        val dateFormat = SimpleDateFormat(" MMM dd ")
        return dateFormat.format(System.currentTimeMillis())
    }

    fun getFormattedDateForDailyAnalyze(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        return dateFormat.format(System.currentTimeMillis())
    }

    fun getMonthDayCount(date: Long): Int {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = date
        // The month length containing the timestamp, e.g. 29 for a time in February of a leap
        // year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun getTodayDayNumber(): Int {
        val calendar: Calendar = Calendar.getInstance()
        // Zeroing the time fields leaves DAY_OF_MONTH unchanged; the result is today's day, 1 to
        // 31.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.get(Calendar.DAY_OF_MONTH)
    }
}
