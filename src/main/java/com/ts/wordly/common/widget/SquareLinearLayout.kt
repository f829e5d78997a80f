/*
 * Measures itself with its width spec in both directions, so an exact width gives the same exact
 * height.
 */
package com.ts.wordly.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout kept square: its height follows its width.
 */
class SquareLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, an EXACTLY 300 px width spec is also used as the height spec, giving
        // EXACTLY 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
