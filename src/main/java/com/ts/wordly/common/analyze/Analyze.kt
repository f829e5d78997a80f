/*
 * Defines analytics event names and parameter keys, and routes events through sendEvent overloads:
 * the no-argument and key/value forms build a Bundle and pass it to the Bundle form, which
 * currently reports nothing.
 */
package com.ts.wordly.common.analyze

import android.os.Bundle
import android.util.Log

object Analyze {

    private const val TAG = "Analyze"

    const val KEY_FROM = "from"
    const val KEY_ACTION = "action"
    const val KEY_ITEM = "item"
    const val KEY_BUTTON = "button"
    const val KEY_LEVEL = "level"
    const val KEY_DAY = "day"
    const val KEY_PAGE = "page"
    /**
     * KEY_STATE maps to the parameter name "status", not "state".
     */
    const val KEY_STATE = "status"
    const val KEY_WORD = "word"

    const val SCREEN_MAIN = "main"
    const val SCREEN_GAME = "game"

    const val DAILY_TROPHY = "daily_trophy"
    const val DAILY_CALENDAR = "daily_calendar"

    const val TROPHY_GET = "trophy_get"
    const val RATE_PAGE = "rate_page"

    const val PUZZLE_START = "puzzle_start"
    /**
     * Submit events use the "type_in" names, for both regular and daily puzzles.
     */
    const val PUZZLE_SUBMIT = "puzzle_type_in"
    const val PUZZLE_FINISH = "puzzle_finish"

    const val PUZZLE_START_DAILY = "puzzle_daily_start"
    const val PUZZLE_SUBMIT_DAILY = "puzzle_daily_type_in"
    const val PUZZLE_FINISH_DAILY = "puzzle_daily_finish"

    const val TUTOR_PAGE = "tutor_page"

    const val PUSH_FCM = "push_fcm"
    const val PUSH_LOCAL = "push_local"

    const val PURCHASE_CLICK = "purchase_click"
    const val PURCHASE_SHOW = "purchase_show"
    const val PURCHASE_STATUS = "purchase_status"

    private val cacheList = ArrayList<EventEntry>()

    fun sendEvent(event: String) {
        sendEvent(event, Bundle())
    }

    fun sendEvent(event: String, key: String, value: String) {
        // Exceptions while building the Bundle are printed instead of reaching the caller.
        try {
            val bundle = Bundle()
            bundle.putString(key, value)
            sendEvent(event, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendEvent(event: String, bundle: Bundle) {
        // Events are currently not reported.
    }

    private fun doSendEvent(event: String, bundle: Bundle) {
        // Writes the event name and Bundle contents, tab separated, at error log level.
        Log.e(TAG, "$event\t$bundle")
    }

}
