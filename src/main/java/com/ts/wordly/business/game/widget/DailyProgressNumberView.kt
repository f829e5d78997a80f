package com.ts.wordly.business.game.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The figures beside the daily progress bar: "right/days".
 */
class DailyProgressNumberView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    fun setProgress(right: Int, days: Int) {
        text = "$right/$days"
    }
}
