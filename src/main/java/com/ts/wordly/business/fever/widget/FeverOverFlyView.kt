/*
 * Flies a snapshot of one FeverTextView onto another over 200 ms, growing slightly at the midpoint
 * and shrinking back. Each call to addFlyAnimation gets a new id from the counter and adds its
 * FlyAnimation to a shared list. Every frame, the animation updates its position and scale and
 * asks this view to redraw, and onDraw paints each animation in the list. On the last frame, the
 * target cell takes over the source's text and state, and a FeverAnimationFinishEvent with the id
 * is posted, which isLastAnimation can match against the newest id.
 */
package com.ts.wordly.business.fever.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.ts.wordly.business.fever.model.FeverBitmapCache
import com.ts.wordly.common.model.event.FeverAnimationFinishEvent
import org.greenrobot.eventbus.EventBus

class FeverOverFlyView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Animations in flight; each one is added by addFlyAnimation and removes itself on its final
     * frame, while stopAllAnimation cancels and empties the whole list.
     */
    private val animationList = arrayListOf<FlyAnimation>()
    /**
     * Id of the newest animation; it is incremented before each start, so the first animation gets
     * 1.
     */
    var number = 0

    init {
        paint.isFilterBitmap = true
    }

    override fun onDraw(canvas: Canvas) {
        animationList.forEach {
            it.onDraw(canvas)
        }
    }

    fun addFlyAnimation(
        fromTextView: FeverTextView,
        toTextView: FeverTextView,
    ) {
        number++
        val flyAnim = FlyAnimation(fromTextView, toTextView, number)
        animationList.add(flyAnim)
        flyAnim.start()
    }

    fun stopAllAnimation() {
        animationList.forEach {
            it.cancel()
        }
        animationList.clear()
    }

    /**
     * Lets a finish-event handler tell whether the animation that ended is the most recently
     * started one.
     */
    fun isLastAnimation(number: Int): Boolean {
        return number == this.number
    }

    inner class FlyAnimation(
        fromTextView: FeverTextView,
        toTextView: FeverTextView,
        animNumber: Int
    ) : ValueAnimator() {
        private val viewBitmap: Bitmap
        private var fromX = 0
        private var fromY = 0
        private var toX = 0
        private var toY = 0
        private var curX = 0f
        private var curY = 0f
        private var curScale = 0f

        init {
            // Snapshots the source cell at its current size; the number of animations already in
            // the list is passed as the third argument.
            viewBitmap = FeverBitmapCache.getBitmap(fromTextView.width, fromTextView.height, animationList.size)
            curScale = 1f
            val canvas = Canvas(viewBitmap)
            fromTextView.draw(canvas)

            val location = intArrayOf(0, 0)
            // Both positions are window coordinates, read once here, and are drawn unchanged on
            // this view's canvas.
            fromTextView.getLocationInWindow(location)
            fromX = location[0]
            fromY = location[1]

            toTextView.getLocationInWindow(location)
            toX = location[0]
            toY = location[1]

            setFloatValues(0f, 1f)
            duration = 200

            addUpdateListener {
                val progress = it.animatedValue as Float
                // Linear blend between the two positions, e.g. progress 0.5 from x 100 to x 300
                // gives curX 200.
                curX = fromX + (toX - fromX) * progress
                curY = fromY + (toY - fromY) * progress
                // Scale peaks at about 1.143 at the midpoint (1 + 0.5 / 3.5) and is exactly 1 at
                // progress 0 and 1.
                if (progress <= 0.5) {
                    curScale = 1 + progress / 3.5f
                } else {
                    curScale = 1 + (1 - progress) / 3.5f
                }
                postInvalidate()
                // Final frame: the target copies the text and state without its own flip, then the
                // event carries this animation's id.
                if (progress == 1f) {
                    animationList.remove(this)
                    toTextView.text = fromTextView.text
                    toTextView.setState(fromTextView.getState(), withAnimation = false)
                    EventBus.getDefault().post(FeverAnimationFinishEvent(animNumber))
                }
            }

            interpolator = LinearInterpolator()
        }

        fun onDraw(canvas: Canvas) {
            canvas.save()
            // Scaling around the bitmap's centre makes the snapshot grow in place instead of
            // drifting toward the canvas origin.
            canvas.scale(
                curScale,
                curScale,
                curX + viewBitmap.width / 2f,
                curY + viewBitmap.height / 2f
            )
            canvas.drawBitmap(viewBitmap, curX, curY, paint)
            canvas.restore()
        }

    }
}
