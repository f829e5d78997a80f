/*
 * Converts between dp and px using the display density, taken from a given Context or, in the
 * overloads without one, from Resources.getSystem().
 */
package com.ts.base.util

import android.content.Context
import android.content.res.Resources

object DpPxUtil {

    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // toInt truncates toward zero; at density 1.5, 3 dp gives 4.5 and returns 4.
        return (dpValue * scale).toInt()
    }


    fun dpToPx(ctx: Context, dp: Int): Int {
        // Uses the logical density and rounds, where dp2px truncates. At density 2, 10 dp gives
        // 20 px.
        return Math.round(dp * ctx.resources.displayMetrics.density)
    }

    fun dpToPx(dp: Int): Int {
        return Math.round(dp * Resources.getSystem().displayMetrics.density)
    }

    fun pxToDp(ctx: Context, px: Int): Int {
        // The division is done in float before rounding; at density 2, 25 px gives 12.5, which
        // rounds to 13.
        return Math.round(px / ctx.resources.displayMetrics.density)
    }

    fun pxToDp(px: Int): Int {
        return Math.round(px / Resources.getSystem().displayMetrics.density)
    }

}
