package com.ts.wordly.common.widget.scale

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

/**
 * A CustomView's animation helper class that plays a scaling animation between scaleValue and 1.0
 *
 * use:
 * 1. create it with the target view and forward the view's onTouchEvent to it
 * 2. require 'scaleValue' variable is less than 1.0
 * 3. setClickListener(listener)
 *
 */
class AnimationScaleHelper(private val mTarget: View) {
    /**
     * Scale while pressed, where 1.0 is rest size. It must stay below 1.0 so the view shrinks on
     * press.
     */
    private var mScaleValue = 0.85f
    private var mScaleAnimator: ValueAnimator? = null

    private var mClickListener : View.OnClickListener? = null

    private var mDownX : Float = 0f
    private var mDownY : Float = 0f
    private var isCancel: Boolean = false

    /**
     * Always returns true, so the view keeps getting MOVE/UP after DOWN. A disabled view still
     * takes the touch but shows no animation and gets no click.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        // if no responded touch, do nothing
        if (!mTarget.isEnabled) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isCancel = false

                mDownX = event.x
                mDownY = event.y
                playAnimator(false)
            }

            MotionEvent.ACTION_MOVE -> {
                val mUpX = event.x
                val mUpY = event.y
                // The press cancels once the finger moves a third of the view's width on either
                // axis. For example, a width of 300 px gives a limit of 100 px on both X and Y.
                val limit = (mTarget.width / 3f)
                // The isCancel guard plays the release animation only once per gesture.
                if (!isCancel && (abs(mDownX - mUpX) >= limit || abs(mDownY - mUpY) >= limit)) {
                    playAnimator(true)
                    isCancel = true
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                playAnimator(true)
                isCancel = true
            }

            MotionEvent.ACTION_UP -> {
                // The click fires only when neither a long move nor ACTION_CANCEL marked the
                // gesture cancelled.
                // A cancelled gesture has already played its release animation.
                if (!isCancel) {
                    mClickListener?.onClick(mTarget)
                    playAnimator(true)
                }
            }
        }
        return true
    }

    /**
     * @param isReverse is or not a reverse animation
     * @param duration the duration of animation, the default is 200 millis second
     * */
    fun playAnimator(isReverse: Boolean, duration: Long = 200) {
        // Start and end are fixed: forward runs 1.0 to mScaleValue and reverse runs mScaleValue to
        // 1.0, whatever the current scale.
        cancelAnimator()

        // This is always null after cancelAnimator(), so every call builds a new animator.
        if (mScaleAnimator == null) {

            val startVale: Float = if (isReverse) mScaleValue else 1f
            val endVale: Float = if (isReverse) 1f else mScaleValue

            mScaleAnimator = ValueAnimator.ofFloat(startVale, endVale)
            mScaleAnimator!!.interpolator = DecelerateInterpolator()
            mScaleAnimator!!.duration = duration
            mScaleAnimator!!.addUpdateListener { valueAnimator ->
                val newScale = valueAnimator.animatedValue as Float
                mTarget.scaleX = newScale
                mTarget.scaleY = newScale
                // Once the end value is reached, the animator is released.
                if (newScale == endVale) {
                    cancelAnimator()
                }
            }
            mScaleAnimator!!.start()
        }
    }

    /**
     * @param scaleVale the final scale vale of View, it it less than 1.0,
     * like 0.9, 0.8, cannot be null
     */
    fun setScaleValue(scaleVale: Float) {
        mScaleValue = scaleVale
    }

    fun setClickListener(listener: View.OnClickListener?) {
        mClickListener = listener
    }

    private fun cancelAnimator() {
        if (mScaleAnimator != null) {
            mScaleAnimator!!.cancel()
            mScaleAnimator = null
        }
    }

    companion object {
        const val SCALE_VALUE_BIG_VIEW = 0.95f
    }
}
