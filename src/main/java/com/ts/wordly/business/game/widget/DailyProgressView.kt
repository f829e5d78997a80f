/*
 * Draws a rounded track and a green fill whose width is right / days of the view width.
 * setProgress stores both counts and invalidates, so onDraw repaints with them.
 */
package com.ts.wordly.business.game.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ts.wordly.common.AppSetting

/**
 * The month's progress on the daily screen: a rounded bar filled to right / days.
 */
class DailyProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mRight = 0
    private var mDays = 0
    private val mRect = RectF()
    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        // The track colour is chosen once, when the view is built.
        it.color = Color.parseColor(if (AppSetting.isNight()) "#5E5E77" else "#DDE3E8")
    }
    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.parseColor("#45BB7B")
    }

    fun setProgress(right: Int, days: Int) {
        mRight = right
        mDays = days
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A radius of half the height makes both ends semicircles.
        val radius = height / 2f
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint)
        // The 1f makes the division floating point. For example, width 300, right 6 and days 20
        // give a fill 90 wide.
        mRect.set(0f, 0f, width * mRight * 1f / mDays, height.toFloat())
        canvas.drawRoundRect(mRect, radius, radius, mProgressPaint)
    }
}
