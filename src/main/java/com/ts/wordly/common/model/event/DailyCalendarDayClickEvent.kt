/*
 * Holds one immutable int type; companion constants define 1, 2, 3.
 */
package com.ts.wordly.common.model.event

class DailyCalendarDayClickEvent(val type: Int) {
    companion object {
        const val TYPE_RED = 1
        const val TYPE_BLUE = 2
        const val TYPE_GREEN = 3
    }
}
