package com.ts.base.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object DpPxUtil {

    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Truncates: 3 dp at density 1.5 is 4.5, which gives 4 px.
        return (dpValue * scale).toInt()
    }


    fun dpToPx(ctx: Context, dp: Int): Int {
        // Uses the physical xdpi over 160 and rounds, so the result can differ from dp2px. At xdpi
        // 320, 10 dp gives 20 px.
        return Math.round(dp * (ctx.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

    fun dpToPx(dp: Int): Int {
        // System display metrics, usable without a Context.
        return Math.round(dp * (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

    fun pxToDp(ctx: Context, px: Int): Int {
        return Math.round(px / (ctx.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

    fun pxToDp(px: Int): Int {
        return Math.round(px / (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

}
