/*
 * Draws translucent squares that rise from the lower screen toward mid-height, turning up to half
 * a turn and fading out as they go. Each square is its own ValueAnimator kept in a copy-on-write
 * list. Its update listener moves and fades the square and asks for a redraw, and onDraw asks
 * every live animator to paint itself. Seven squares start at fixed positions, and while isPause
 * is false a repeating runnable adds more at the bottom edge.
 */
package com.ts.wordly.business.game.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.ts.base.R
import com.ts.base.util.DevicesUtil
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

class ResultBackgroundView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val mAnimatorList = CopyOnWriteArrayList<MyValueAnimator>()
    private val screenWidth = DevicesUtil.getScreenWidth(context)
    private val screenHeight = DevicesUtil.getRealHeight(context)
    private val yBottom = screenHeight * 1.0F
    private val whMax = resources.getDimension(R.dimen.s12)
    /**
     * The initializer does not run the setter, and because the value starts true the schedule call
     * in init posts nothing; setting false posts the spawner and setting true removes it.
     */
    var isPause = true
        set(value) {
            field = value
            if (value == false) {
                schedule()
            } else {
                removeCallbacks(callback)
            }
        }
    /**
     * The three lists are read by the same index and hold seven entries each: x and y as screen
     * fractions, and size as a fraction of whMax.
     */
    private val xPercentArray = listOf(0.06F, 0.52F, 0.95F, 0.6F, 0.34F, 0.7F, 0.18F)
    private val yPercentArray = listOf(0.62F, 0.93F, 0.78F, 0.85F, 0.97F, 0.92F, 0.75F)
    private val whArray = listOf(0.62F, 0.91F, 0.78F, 0.85F, 0.59F, 0.72F, 0.83F)

    init {
        xPercentArray.forEachIndexed { index, _ ->
            appendAnimation(
                (screenWidth * xPercentArray[index]).toInt(),
                (screenHeight * yPercentArray[index]).toInt(),
                (whMax * whArray[index]).toInt()
            )
        }
        schedule()
    }

    private fun schedule() {
        if (isPause) return
        postDelayed(callback, 1000)
    }

    // Spawns a new square at the bottom edge, then reschedules itself after a random delay
    private val callback: Runnable = object : Runnable {
        // The counter keeps growing; the modulo below cycles each spawn through the seven x and
        // size entries.
        var index = 0
        override fun run() {
            if (isPause) {
                return
            }
            appendAnimation(
                (screenWidth * xPercentArray[index % xPercentArray.size]).toInt(),
                   yBottom.toInt(),
                (whMax * whArray[index % xPercentArray.size]).toInt())
            index++
            postDelayed(this, randomBy(1000.0F, 3000.0F).toLong())
        }
    }

    private fun randomBy(min: Float, max: Float): Int {
        // Adds a truncated random offset in 0..max-min to min, so (1000, 3000) yields a delay from
        // 1000 to 3000 ms.
        return (min + ((Math.random() * (max - min + 1)).toInt())).toInt()
    }

    private fun appendAnimation(startX: Int, startY: Int, wh: Int) {
        val animator = MyValueAnimator(startX, startY, wh)
        mAnimatorList.add(animator)
        animator.start()

    }

    private inner class MyValueAnimator(var startX: Int, var startY: Int, var wh: Int) : ValueAnimator() {
        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val isReverse: Boolean = Random().nextBoolean()
        var mCurY = startY.toFloat()
        var mMaxY = DevicesUtil.getScreenHeight(context) / 2.0F

        init {
            mPaint.color = resources.getColor(com.ixretra.wordaily.word.chanllenge.R.color.game_result_rect_bg)
            setFloatValues(mCurY, mMaxY)
            // The duration is ten milliseconds per pixel of travel: starting at y 2000 with a
            // target of 1000 gives a ten-second rise.
            setDuration(Math.abs(mMaxY - mCurY).toLong() * 10)
            addUpdateListener {
                mCurY = it.animatedValue as Float
                mPaint.alpha = (255 * (1 - it.animatedFraction)).toInt()
                postInvalidate()
                // Once the end value is reached, the animator leaves the list and is no longer
                // drawn; the copy-on-write list lets this happen while onDraw iterates.
                if (mCurY == mMaxY) {
                    mAnimatorList.remove(this@MyValueAnimator)
                }
            }
            interpolator = LinearInterpolator()
        }

        fun onDraw(canvas: Canvas) {
            canvas.save()
            // Rotates about the square's centre, reaching 180 degrees as the fraction reaches 1,
            // and turns the other way when isReverse is set.
            canvas.rotate(180 * animatedFraction * if (isReverse) -1 else 1, startX.toFloat() + wh / 2.0F, mCurY + wh / 2)
            canvas.drawRect(
                startX.toFloat(),
                mCurY,
                startX.toFloat() + wh,
                mCurY + wh,
                mPaint
            )
            canvas.restore()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mAnimatorList.size > 0) {
            for (animator in mAnimatorList) {
                if (animator != null) {
                    animator.onDraw(canvas)
                }
            }
        }
    }

}
