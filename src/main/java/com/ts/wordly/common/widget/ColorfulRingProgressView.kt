package com.ts.wordly.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.ts.base.util.DpPxUtil

/**
 * A ring filled clockwise from the top to percent (0..100) of its circle, in a gradient over a
 * faint track. A value over 100 draws the whole ring.
 */
class ColorfulRingProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mPercent = 0f
    private val mStrokeWidth = DpPxUtil.dp2px(context, 6f).toFloat()
    private val mRect = RectF()
    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = mStrokeWidth
        it.color = Color.parseColor("#33C83975")
    }
    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = mStrokeWidth
        it.strokeCap = Paint.Cap.ROUND
    }

    fun setPercent(percent: Float) {
        mPercent = percent
        invalidate()
    }

    fun getPercent(): Float = mPercent

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stroke is drawn on the rect's edge, so half of it is kept inside the view.
        val size = Math.min(w, h).toFloat()
        val half = mStrokeWidth / 2
        mRect.set((w - size) / 2 + half, (h - size) / 2 + half, (w + size) / 2 - half, (h + size) / 2 - half)
        val gradient = SweepGradient(
            w / 2f, h / 2f,
            intArrayOf(Color.parseColor("#FFB347"), Color.parseColor("#FF5E8A"), Color.parseColor("#C83975"), Color.parseColor("#7853E6"), Color.parseColor("#FFB347")),
            null
        )
        // A sweep starts at three o'clock; turned back a quarter so it starts at the top like the arc.
        gradient.setLocalMatrix(Matrix().also { it.setRotate(-90f, w / 2f, h / 2f) })
        mProgressPaint.shader = gradient
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawOval(mRect, mTrackPaint)
        canvas.drawArc(mRect, -90f, 360f * mPercent / 100f, false, mProgressPaint)
    }
}
