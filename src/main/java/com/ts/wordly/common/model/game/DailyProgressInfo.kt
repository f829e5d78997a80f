/*
 * Keeps per-month daily results as a list of DailyMonthProgressInfo found by exact timeInMillis
 * match. Queries forward to the matching month and fall back to 0 or false when none exists.
 * Inserting creates a month entry on first use.
 */
package com.ts.wordly.common.model.game

class DailyProgressInfo {
    var enMonthList: ArrayList<DailyMonthProgressInfo> = ArrayList()

    fun getCurrentMonthList(): ArrayList<DailyMonthProgressInfo> {
        return enMonthList
    }

    fun getMonthRightCount(monthDate:Long):Int {
        return findInfoByMonthDate(monthDate)?.getRightCount() ?:0
    }

    fun insertOrUpdateCheckedDayNumber(right: Boolean,monthDate:Long, dayNumber: Int) {
        // Matching is exact equality, so two different millisecond values inside the same calendar
        // month produce separate entries; callers need to pass one consistent value per month.
        var monthInfo = findInfoByMonthDate(monthDate)
        if (monthInfo==null) {
            monthInfo = DailyMonthProgressInfo()
            monthInfo.timeInMillis = monthDate
            getCurrentMonthList().add(monthInfo)
        }
        monthInfo.insertOrUpdateCheckedDayNumber(right,dayNumber)
    }

    fun isComplete(monthDate:Long,dayNumber: Int): Boolean {
        return findInfoByMonthDate(monthDate)?.isComplete(dayNumber)?:false
    }

    fun findInfoByMonthDate(monthDate: Long):DailyMonthProgressInfo? {
        return getCurrentMonthList().firstOrNull { it.timeInMillis == monthDate }
    }

    fun removeCheckedDailyState(monthDate:Long,dayNumber: Int) {
        // An unknown month makes this a no-op, and an emptied month entry stays in the list.
        findInfoByMonthDate(monthDate)?.removeCheckedDailyState(dayNumber)
    }

}
