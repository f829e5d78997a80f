/*
 * Tracks one month, identified by timeInMillis, as two sorted sets of day numbers checked right or
 * wrong; insertOrUpdateCheckedDayNumber keeps each day in only one set.
 */
package com.ts.wordly.common.model.game

import java.util.TreeSet

class DailyMonthProgressInfo {
    var timeInMillis: Long = 0
    var rightDayNumberSet: TreeSet<Int> = TreeSet()
    var wrongDayNumberSet: TreeSet<Int> = TreeSet()

    fun getRightCount(): Int {
        return rightDayNumberSet.size
    }

    fun insertOrUpdateCheckedDayNumber(right: Boolean, dayNumber: Int) {
        // Clearing both sets first lets a recheck flip a day's result instead of leaving it
        // counted in both.
        rightDayNumberSet.remove(dayNumber)
        wrongDayNumberSet.remove(dayNumber)
        if (right) {
            rightDayNumberSet.add(dayNumber)
        } else {
            wrongDayNumberSet.add(dayNumber)
        }
    }

    fun isComplete(dayNumber: Int): Boolean {
        return rightDayNumberSet.contains(dayNumber) || wrongDayNumberSet.contains(dayNumber)
    }

    fun isRight( dayNumber: Int): Boolean {
        return rightDayNumberSet.contains(dayNumber)
    }

    fun removeCheckedDailyState(dayNumber: Int) {
        rightDayNumberSet.remove(dayNumber)
        wrongDayNumberSet.remove(dayNumber)
    }
}
