/*
 * Draws one letter cell of an answer grid as a two-faced card: the front face shows the typed
 * letter, and the back face shows that letter coloured by its judged state. setText pops a letter
 * into the front face or shrinks it away. setState either restyles the front for the normal states
 * or styles the back and turns the card to it through flipAnimation. The back takes its text from
 * the front at the flip's midpoint, so a letter has to be set before the state that reveals the
 * back.
 */
package com.ts.wordly.business.game.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixretra.wordaily.word.chanllenge.R

class AnswerTextView(context: Context): RelativeLayout(context) {

    private val mRootView: ViewGroup by lazy {
        // Inflated with no parent, so the root's XML layout params are dropped, and init supplies
        // MATCH_PARENT params when it adds the root.
        LayoutInflater.from(context).inflate(R.layout.view_answer_text, null, false) as ViewGroup
    }
    private val mFrontView: View by lazy {
        mRootView.findViewById(R.id.frontView)
    }
    private val mBackView: View by lazy {
        mRootView.findViewById(R.id.backView)
    }
    private val mFrontTv: TextView by lazy {
        mRootView.findViewById(R.id.frontTv)
    }
    private val mBackTv: TextView by lazy {
        mRootView.findViewById(R.id.backTv)
    }

    private var state = STATE_NORMAL

    companion object {
        /**
         * setState turns the card to the back face for the first three values and keeps the front
         * face for the two normal ones; any other number is stored without changing the look.
         */
        const val STATE_RIGHT = 1001
        const val STATE_EXIST = 1002
        const val STATE_NOT_EXIST = 1003
        const val STATE_NORMAL = 1004
        const val STATE_NORMAL_FOCUS = 1005
    }

    init {
        // Adding the root is what first forces the lazy inflation that the view lookups below
        // depend on.
        addView(mRootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setState(STATE_NORMAL, false)
        state = STATE_NORMAL
    }

    /**
     * Kept so that a later non-animated setText can cancel a pop or shrink that is still running.
     */
    private var setTextAnim: ViewPropertyAnimator? = null
    /**
     * 为输入框add或delete
     *
     * @param char 字符，传空字符，或删除
     */
    fun setText(char: String, withAnimation: Boolean = true) {
        // Any running letter animation is cancelled before the text is set directly, and the
        // letter is put back to full size and opacity where a delete left it faded.
        if (!withAnimation) {
            setTextAnim?.cancel()
            setTextAnim = null
            mFrontTv.alpha = 1f
            mFrontTv.scaleX = 1f
            mFrontTv.scaleY = 1f
            mFrontTv.translationX = 0f
            mFrontTv.translationY = 0f
            mFrontTv.text = char
            return
        }
        if (char.isNotEmpty()) {
            // 新输入文字
            mFrontTv.text = char
            // The letter starts transparent at half size, shifted up and left by 15% of the cell;
            // for a 100 by 100 cell that is -15 px on each axis, and it eases back to rest over
            // 100 ms.
            mFrontTv.alpha = 0f
            mFrontTv.scaleX = 0.5f
            mFrontTv.scaleY = 0.5f
            mFrontTv.translationX = -width * 0.15f
            mFrontTv.translationY = -height * 0.15f
            setTextAnim = mFrontTv.animate()
                .alpha(1f)
                .translationX(0f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(100)
        } else {
            // 删除文字
            setTextAnim = mFrontTv.animate()
                .alpha(0f)
                .translationX(-width * 0.15f)
                .translationY(-height * 0.15f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .withEndAction {
                    // The text is cleared only after the shrink ends, so the old letter stays
                    // visible while it fades; the front view is left faded and shrunk until the
                    // next setText restores it.
                    mFrontTv.text = char
                }
                .setDuration(100)
        }
        setTextAnim?.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is measured with the width spec, so the cell always comes out square at the width
        // its parent allows.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun setTextSize(cellWH: Float) {
        // Text size is 60% of the cell side and the bottom padding is 9% of that, truncated: a 100
        // px cell gives 60 px text and 5 px padding. Both faces get the same values, so the letter
        // does not jump when the card flips.
        val tSize = cellWH * 0.6f
        mFrontTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize)
        val tPadding = (tSize * 0.09f).toInt()
        mFrontTv.setPadding(0, 0, 0, tPadding)
        mBackTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize)
        mBackTv.setPadding(0, 0, 0, tPadding)
    }

    fun setState(state: Int, withAnimation: Boolean = true) {
        this.state = state
        // Runs at the flip's midpoint, when the front is edge-on, so the back already holds the
        // letter it is about to reveal.
        val middleCallBack = Runnable {
            mBackTv.text = mFrontTv.text
        }

        when (state) {
            STATE_RIGHT -> {
                mBackView.setBackgroundResource(R.drawable.bg_answer_right)
                mBackTv.setTextColor(Color.WHITE)
                if (withAnimation) {
                    // The back is styled before the flip, so it is already coloured when it turns
                    // into view; if a flip is already playing, this call is dropped, but the
                    // styling still takes effect.
                    flipAnimation(mFrontView, mBackView, 1, middleCallBack)
                } else {
                    // Without animation the faces swap at once and the text is copied directly,
                    // leaving the rotations untouched.
                    mFrontView.visibility = View.GONE
                    mBackView.visibility = View.VISIBLE
                    mBackTv.text = mFrontTv.text
                }
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
            }
            STATE_EXIST -> {
                mBackView.setBackgroundResource(R.drawable.bg_answer_exist)
                mBackTv.setTextColor(Color.parseColor("#76520A"))
                if (withAnimation) {
                    flipAnimation(mFrontView, mBackView, 1, middleCallBack)
                } else {
                    mFrontView.visibility = View.GONE
                    mBackView.visibility = View.VISIBLE
                    mBackTv.text = mFrontTv.text
                }
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
            }
            STATE_NOT_EXIST -> {
                mBackView.setBackgroundResource(R.drawable.bg_answer_not_exist)
                mBackTv.setTextColor(Color.parseColor("#CCFFFFFF"))
                if (withAnimation) {
                    flipAnimation(mFrontView, mBackView, 1, middleCallBack)
                } else {
                    mFrontView.visibility = View.GONE
                    mBackView.visibility = View.VISIBLE
                    mBackTv.text = mFrontTv.text
                }
                mBackTv.setShadowLayer(0f, 0f, 0f, Color.BLACK)
            }
            STATE_NORMAL,
            STATE_NORMAL_FOCUS -> {
                // A flip leaves the front turned edge-on.
                mFrontView.rotationY = 0f
                mFrontView.visibility = View.VISIBLE
                mBackView.visibility = View.GONE
                val textColor = context.resources.getColor(R.color.game_answer_input_text_color)
                mFrontTv.setTextColor(textColor)
                // Both texts get the input colour and shadow, replacing whatever a judged state
                // left on the back.
                mBackTv.setTextColor(textColor)
                mFrontTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                mBackTv.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                if (state == STATE_NORMAL_FOCUS) {
                    mFrontView.setBackgroundResource(R.drawable.bg_answer_normal_focus)
                } else {
                    mFrontView.setBackgroundResource(R.drawable.bg_answer_normal)
                }
            }
        }
    }

    var isHintMode: Boolean = false
        private set

    /**
     * Cleared only when the second half of a flip ends, so a flip requested mid-flip is ignored
     * rather than queued.
     */
    private var isPlaying = false
    private fun flipAnimation(
            viewVisible: View,
            viewInVisible: View,
            orientation: Int,
            middleCallback: Runnable? = null,
            duration: Long = 200
    ) {
        if (isPlaying) {
            return
        }
        isPlaying = true
        val targetAngle = 0f
        // A large camera distance, scaled by screen density, keeps the perspective mild, so the
        // turning face does not appear to swell toward the viewer.
        val cameraDistance = 10000 * resources.displayMetrics.density
        viewVisible.cameraDistance = cameraDistance
        viewInVisible.cameraDistance = cameraDistance
        // The hidden face turns from -90 degrees (edge-on) to flat while decelerating. The visible
        // face first turns from flat out to 90 degrees while accelerating. With orientation 1, the
        // two halves make one continuous turn.
        val invisibleAppearAnimator = ObjectAnimator.ofFloat(viewInVisible, "rotationY", -90f * orientation, targetAngle)
        invisibleAppearAnimator.interpolator = DecelerateInterpolator()
        invisibleAppearAnimator.duration = duration
        invisibleAppearAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isPlaying = false
            }
        })
        val visibleDisappearAnimator = ObjectAnimator.ofFloat(viewVisible, "rotationY", targetAngle, 90f * orientation)
        visibleDisappearAnimator.interpolator = AccelerateInterpolator()
        visibleDisappearAnimator.duration = duration
        visibleDisappearAnimator.addListener(object : AnimatorListenerAdapter() {
            // Only when the first half ends do the faces swap visibility, the callback run and the
            // second half start, so a flip lasts twice duration: 400 ms by default.
            override fun onAnimationEnd(animation: Animator) {
                viewVisible.visibility = View.GONE
                viewInVisible.visibility = View.VISIBLE
                middleCallback?.run()
                invisibleAppearAnimator.start()
            }
        })
        visibleDisappearAnimator.start()
    }

    fun markToHintText(ch: String) {
        isHintMode = true
        // The whole cell, both faces included, goes to half opacity, and the letter is placed at
        // once without the pop animation.
        alpha = 0.5f
        setText(ch, false)
    }

    fun exitHintMode() {
        if (isHintMode) {
            isHintMode = false
            // Only the opacity is restored; the hint letter stays in the front face until setText
            // replaces it.
            alpha = 1f
        }
    }
}
