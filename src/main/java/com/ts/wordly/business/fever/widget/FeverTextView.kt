/*
 * Shows a single letter cell with two stacked faces: a front face used in the empty, normal and
 * exist states, and a back face revealed by a Y-axis flip when the cell turns right. setState sets
 * the colours, backgrounds and face visibility, and decides whether touches are accepted. For
 * STATE_RIGHT it also copies the front text onto the back face, either midway through
 * flipAnimation or at once. Touches and clicks are routed through AnimationScaleHelper, but only
 * while the cell is touchable. The text property reads and writes the front face only.
 */
package com.ts.wordly.business.fever.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ixretra.wordaily.word.chanllenge.R

class FeverTextView @JvmOverloads constructor(
    context: Context
) : RelativeLayout(context) {
    private val mRootView: ViewGroup
    private val mFrontView: View
    private val mBackView: View
    private val mFrontTv: TextView
    private val mBackTv: TextView
    private val mScaleHelper: AnimationScaleHelper
    private var isPlaying = false
    /**
     * Last value passed to setState; it is read by getState and isRightState, and FeverOverFlyView
     * copies it onto a target cell.
     */
    private var state = STATE_EMPTY

    companion object {
        const val STATE_RIGHT = 1001 // 正确的颜色
        const val STATE_EMPTY = 1002 // 空的颜色
        const val STATE_NORMAL = 1003 // 已填写的
        const val STATE_EXIST = 1004 // 单词存在，但是位置不正确
        const val STATE_NOT_EXIST = 1005 // 当前单词不存在
    }
    /**
     * Set true by STATE_NORMAL, STATE_EXIST or setTouchable(true); it decides whether onTouchEvent
     * reaches the scale helper.
     */
    private var touchable = false


    init {
        // Inflated without a parent, then added in init with match-parent params so the layout
        // fills this cell.
        mRootView =
            LayoutInflater.from(context).inflate(R.layout.view_answer_text, null, false) as ViewGroup
        mFrontView = mRootView.findViewById(R.id.frontView)
        mBackView = mRootView.findViewById(R.id.backView)
        mFrontTv = mRootView.findViewById(R.id.frontTv)
        mBackTv = mRootView.findViewById(R.id.backTv)
        mScaleHelper = AnimationScaleHelper(this)

        addView(mRootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setState(STATE_EMPTY)
        setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        state = STATE_EMPTY
    }

    var text: String
        get() = this.mFrontTv.text.toString()
        set(text) {
            this.mFrontTv.text = text
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the width spec for both dimensions, so the height is measured under the same
        // constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Text takes 60% of the cell edge and bottom padding is 9% of the text size, e.g. a 100 px
     * cell gives 60 px text and 5 px padding after truncation.
     */
    fun setTextSize(cellWH: Float) {
        val textSize = cellWH * 0.6f
        mFrontTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mFrontTv.setPadding(0, 0, 0, (textSize * 0.09f).toInt())
        mBackTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mBackTv.setPadding(0, 0, 0, (textSize * 0.09f).toInt())
    }

    fun setState(state: Int, withAnimation: Boolean = true) {
        this.state = state
        // Deferred so the back face receives the letter while it is hidden, at the midpoint of the
        // flip.
        val copyTextToBack = Runnable { mBackTv.text = mFrontTv.text }
        when (state) {
            STATE_RIGHT -> {
                touchable = false
                mBackView.setBackgroundResource(R.drawable.bg_fever_answer_right)
                mBackTv.setTextColor(Color.WHITE)
                // If a flip is already running, flipAnimation returns at once, so the call then
                // only changes the back face's background and colours.
                if (withAnimation) {
                    flipAnimation(mFrontView, mBackView, 1, copyTextToBack)
                } else {
                    mFrontView.visibility = View.GONE
                    mBackView.visibility = View.VISIBLE
                    mBackTv.text = mFrontTv.text
                }
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
            }
            STATE_EMPTY -> {
                touchable = false
                mFrontView.visibility = View.VISIBLE
                mBackView.visibility = View.GONE
                val color = context.resources.getColor(R.color.game_answer_input_text_color)
                mFrontTv.setTextColor(color)
                mBackTv.setTextColor(color)
                mFrontTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mFrontView.setBackgroundResource(R.drawable.bg_fever_answer_empty)
            }
            STATE_NORMAL -> {
                touchable = true
                mFrontView.visibility = View.VISIBLE
                mBackView.visibility = View.GONE
                val color = context.resources.getColor(R.color.game_answer_input_text_color)
                mFrontTv.setTextColor(color)
                mBackTv.setTextColor(color)
                mFrontTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mFrontView.setBackgroundResource(R.drawable.bg_fever_answer_normal)
            }
            STATE_EXIST -> {
                touchable = true
                mFrontView.visibility = View.VISIBLE
                mBackView.visibility = View.GONE
                val color = Color.parseColor("#76520A")
                mFrontTv.setTextColor(color)
                mBackTv.setTextColor(color)
                mFrontTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mFrontView.setBackgroundResource(R.drawable.bg_fever_answer_exist)
            }
        }
    }

    private fun flipAnimation(
        viewVisible: View,
        viewInVisible: View,
        orientation: Int,
        middleCallback: Runnable? = null,
        duration: Long = 200L
    ) {
        // Prevents overlapping flips; the flag is cleared only when the second half of the flip
        // ends.
        if (isPlaying) return
        isPlaying = true

        //改变视角距离
        val distance = 10000 * resources.displayMetrics.density
        // A large camera distance keeps the perspective of the Y rotation mild, so the faces don't
        // seem to swing out of the cell.
        viewVisible.cameraDistance = distance
        viewInVisible.cameraDistance = distance

        val showAnim: ObjectAnimator
        val hideAnim: ObjectAnimator
        val direction = orientation.toFloat()
        // With orientation 1, the outgoing face turns from 0 to 90 degrees and the incoming one
        // from -90 to 0, so both are edge-on at the swap; -1 mirrors the direction.
        val edgeOnAngle = -90f * direction
        val faceOnAngle = 0f * direction

        showAnim = ObjectAnimator.ofFloat(viewInVisible, "rotationY", edgeOnAngle, faceOnAngle)
        showAnim.interpolator = DecelerateInterpolator()
        showAnim.setDuration(duration)
        showAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isPlaying = false
            }
        })
        hideAnim = ObjectAnimator.ofFloat(viewVisible, "rotationY", faceOnAngle, 90f * direction)
        hideAnim.interpolator = AccelerateInterpolator()
        hideAnim.setDuration(duration)
        hideAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Faces swap only when the old face is edge-on, and the callback runs before the
                // second half starts, so the new face is never seen without its text.
                viewVisible.visibility = View.GONE
                viewInVisible.visibility = View.VISIBLE
                middleCallback?.run()
                showAnim.start()
            }
        })
        hideAnim.start()
    }

    fun isRightState(): Boolean {
        return this.state == STATE_RIGHT
    }

    fun getState(): Int {
        return this.state
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Untouchable cells fall back to default View handling, so the scale helper and the click
        // listener it holds see no events from here.
        if (!touchable) {
            return super.onTouchEvent(event)
        }
        return mScaleHelper.onTouchEvent(event)
    }

    fun setScaleValue(scaleValue: Float) {
        mScaleHelper.setScaleValue(scaleValue)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is handed to the scale helper rather than registered on the View.
        mScaleHelper.setClickListener(listener)
    }

    /**
     * Fades alpha to 1 over 150 ms and runs the callback when the fade ends.
     */
    fun playShowAnimation(callback: Runnable? = null) {
        this.animate()
            .alpha(1f)
            .setDuration(150)
            .withEndAction(callback)
            .start()
    }

    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }

}
