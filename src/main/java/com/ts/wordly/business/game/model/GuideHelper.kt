/*
 * Runs a three-step first-launch tutorial as an overlay on the game screen, at most once per
 * stored settings. showNewUserGuideIfCan checks and sets a persisted flag, inflates the overlay
 * into guideRL and keeps the game's answer view, keyboard and submit button. Step 1 builds a
 * five-cell practice row over the real first answer row and fills it from KeyboardClickEvent until
 * the player types the answer. Step 2 asks for a submit tap, and step 3 colours the row with
 * sample states before a final continue. stopGuideLayout, reached from skip or the last button,
 * unregisters from EventBus, posts GuideFinishEvent with the current step and clears the overlay.
 */
package com.ts.wordly.business.game.model

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bradalix.pixel.common.model.simple.SimpleAnimationListener
import com.ts.base.util.DevicesUtil
import com.ts.wordly.business.game.widget.AnswerTextView
import com.ts.wordly.business.game.widget.AnswerView
import com.ts.wordly.business.game.widget.KeyboardView
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.model.event.GuideFinishEvent
import com.ts.wordly.common.model.event.KeyboardClickEvent
import com.ts.wordly.common.music.SoundManager
import com.ixretra.wordaily.word.chanllenge.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuideHelper {

    companion object {
        /**
         * Compared against the typed row after lowercasing it, and shown uppercased in the step 1
         * tip.
         */
        val answer = "smart"
        /**
         * Set true when the guide starts and false only in stopGuideLayout; kept in the companion
         * so it is shared by all instances.
         */
        var isShowing = false
    }

    /**
     * Prevents a second shake animation from starting while one is still running on rowLL.
     */
    private var isPlayingShakeAnimation = false
    private lateinit var mKeyboardView: KeyboardView
    private lateinit var mAnswerView: AnswerView
    private lateinit var mSubmitButton: SubmitButton
    /**
     * Number of practice cells, and the row length at which the typed word is checked; it matches
     * the length of answer.
     */
    private val maxCol = 5
    /**
     * Sent in GuideFinishEvent, so a skip during step 1 reports 1 and the final button reports 3.
     */
    private var step = 1
    private lateinit var mGuideRL: ViewGroup
    private lateinit var mRootView: ViewGroup
    /**
     * Letters typed so far, in order; it never grows past maxCol entries.
     */
    private var mCurrentRowCharList = ArrayList<String>()
    private lateinit var rowLL: LinearLayout
    private lateinit var actionButton: SubmitButton
    private lateinit var tipGuideTv: TextView
    private lateinit var tipGuideLL: LinearLayout
    private lateinit var popView: View
    /**
     * Null until step 1 starts the bobbing animation; cancelled in step 2 and again on stop.
     */
    private var popAnimator: Animator? = null

    fun showNewUserGuideIfCan(
        activity: Activity, answerView: AnswerView, keyboardView: KeyboardView, submitButton: SubmitButton
    ) {
        // The flag is written on the next line before any step runs, so closing the app mid-guide
        // still counts as seen.
        if (AppSetting.getKV().decodeBool("KEY_USER_GUIDE", false)) {
            return
        }
        AppSetting.getKV().encode("KEY_USER_GUIDE", true)
        isShowing = true
        mGuideRL = activity.findViewById(R.id.guideRL)
        mGuideRL.setVisibility(View.VISIBLE)
        mRootView = LayoutInflater.from(activity).inflate(R.layout.inflate_guide, null) as ViewGroup
        mGuideRL.addView(mRootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mAnswerView = answerView
        mKeyboardView = keyboardView
        mSubmitButton = submitButton

        showStep1Layout()
    }

    private fun showStep1Layout() {
        step = 1
        Analyze.sendEvent("tutor_page", "page", "step1")
        // Must be registered before any key press reaches the practice row; it is undone on a
        // correct answer or in stopGuideLayout.
        EventBus.getDefault().register(this)
        val answerLL: LinearLayout = mRootView.findViewById(R.id.answerLL)
        val resources = mRootView.context.resources
        val context = mRootView.context
        val space = resources.getDimension(com.ts.base.R.dimen.s2).toInt()
        // Example with assumed sizes: 1080 px screen, s40 = 80 px, s2 = 4 px gives fitWidth (1080
        // - 80 - 16) / 5 = 196.8 and maxWidth (1080 - 80 - 14) / 4.5 ≈ 219.1, so cells are 196.8
        // px.
        val fitWidth = (DevicesUtil.getScreenWidth(context) - resources.getDimension(com.ts.base.R.dimen.s40) - ((maxCol - 1) * space)) / maxCol
        // Cells are never larger than they would be in a 4.5-column row
        val maxWidth = (DevicesUtil.getScreenWidth(context) - resources.getDimension(com.ts.base.R.dimen.s40) - 3.5f * space) / 4.5f
        val itemWH = if (fitWidth > maxWidth) maxWidth else fitWidth
        rowLL = LinearLayout(context)

        for (i in 0 until maxCol) {
            val itemView = AnswerTextView(context)
            itemView.setTextSize(itemWH)
            val itemLP = LinearLayout.LayoutParams(itemWH.toInt(), itemWH.toInt())
            // Margins go only between cells, so a row is five cells plus four spaces, the same
            // total that fitWidth divides.
            if (i < maxCol - 1) {
                itemLP.rightMargin = space
            }
            itemView.setState(AnswerTextView.STATE_NORMAL, false)
            rowLL.addView(itemView, itemLP)
        }

        answerLL.addView(rowLL, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val answerLocation = IntArray(2)
        // The window y of the real first cell becomes the practice row's top margin, so the row
        // sits over the game's own first row.
        val firstChild = mAnswerView.findViewById<LinearLayout>(R.id.rowLL).getChildAt(0)
        firstChild.getLocationInWindow(answerLocation)
        val answerLLLP = answerLL.layoutParams as RelativeLayout.LayoutParams
        answerLLLP.topMargin = answerLocation[1]
        answerLL.layoutParams = answerLLLP

        actionButton = mRootView.findViewById(R.id.submitBtn)
        actionButton.state = SubmitButton.STATE_ENABLE
        actionButton.setText(com.ts.base.R.string.common_continue)
        val location = IntArray(2)
        // The overlay button copies the real submit button's window y, width and height so it
        // covers that button exactly.
        mSubmitButton.getLocationInWindow(location)
        val actionBtnLP = actionButton.layoutParams as RelativeLayout.LayoutParams
        actionBtnLP.topMargin = location[1]
        actionBtnLP.width = mSubmitButton.width
        actionBtnLP.height = mSubmitButton.height
        actionButton.layoutParams = actionBtnLP
        actionButton.setOnClickListener {
            showStep2Layout()
        }
        actionButton.setVisibility(View.GONE)

        tipGuideLL = mRootView.findViewById(R.id.tipGuideLL)
        tipGuideTv = mRootView.findViewById(R.id.tipGuideTv)
        // The answer is wrapped in a coloured font tag, and newlines become br tags because
        // Html.fromHtml does not keep plain line breaks.
        tipGuideTv.setText(Html.fromHtml(
            resources.getString(R.string.tip_guide_step1, "<font color='#72C3FF'>${answer.uppercase()}</font>").replace("\n", "<br>")
        ))

        // The mask's bottom margin leaves the keyboard height plus s50 outside the mask during
        // step 1.
        var maskViewBottomMargin = mKeyboardView.height + context.resources.getDimension(com.ts.base.R.dimen.s50)
        val maskView = mRootView.findViewById<View>(R.id.maskView)
        val maskViewLP = maskView.layoutParams as RelativeLayout.LayoutParams
        maskViewLP.bottomMargin = maskViewBottomMargin.toInt()
        maskView.layoutParams = maskViewLP

        val skipTv = mRootView.findViewById<View>(R.id.skipTv)
        // On short screens the skip label moves up to s20 and the tip loses its top margin.
        if (DevicesUtil.isLowHeightDevice(context)) {
            val skipTvLP = skipTv.layoutParams as RelativeLayout.LayoutParams
            skipTvLP.topMargin = resources.getDimension(R.dimen.s20).toInt()
            skipTv.layoutParams = skipTvLP

            val tipLLLP = tipGuideLL.layoutParams as RelativeLayout.LayoutParams
            tipLLLP.topMargin = 0
            tipGuideLL.layoutParams = tipLLLP
        }
        // Skip works from any step and ends the guide with whatever step is current.
        skipTv.setOnClickListener {
            stopGuideLayout()
        }

        popView = mRootView.findViewById(R.id.popView)
        // Moves the pop view down 30 px and back every 1.3 s, with no end until popAnimator is
        // cancelled.
        val animator = ObjectAnimator.ofFloat(popView, View.TRANSLATION_Y, 0.0f, 30.0f)
        animator.setDuration(1300L)
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        popAnimator = animator

        // Hidden so that only the overlay's copy shows at that spot during step 1.
        mSubmitButton.visibility = View.INVISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyboardClickEvent(event: KeyboardClickEvent) {
        val keyCode = event.keycode
        // "DEL" removes a letter; every other keycode is treated as a letter to append.
        if (keyCode == "DEL") {
            // On an empty row this clears cell 0 and removes nothing; with [S, M] it clears cell 1
            // and drops M.
            val curIdx = if (mCurrentRowCharList.size == 0) 0 else mCurrentRowCharList.size - 1
            val answerTextView = rowLL.getChildAt(curIdx) as AnswerTextView
            answerTextView.setText("")
            if (mCurrentRowCharList.isNotEmpty()) {
                mCurrentRowCharList.removeLast()
            }
        } else {
            val curIdx = mCurrentRowCharList.size
            // Once five letters are typed, further letters are ignored until one is deleted.
            if (curIdx < maxCol) {
                mCurrentRowCharList.add(keyCode)
                val answerTextView = rowLL.getChildAt(curIdx) as AnswerTextView
                answerTextView.setText(keyCode)
            }
        }
        // Lowercasing lets keyboard input such as "SMART" match answer.
        val rowText = mCurrentRowCharList.joinToString("") { it }.lowercase()
        if (rowText.length == maxCol) {
            if (rowText == answer) {
                // Unregistering first keeps later key presses from changing the row during steps 2
                // and 3.
                EventBus.getDefault().unregister(this)
                showStep2Layout()
            } else {
                // A full but wrong row shakes and stays filled, so the player has to delete
                // letters; every further key event on a wrong full row shakes again unless a shake
                // is still running.
                if (!isPlayingShakeAnimation) {
                    isPlayingShakeAnimation = true
                    val rowAnimator = ObjectAnimator.ofFloat(rowLL, View.TRANSLATION_X, 0f, 10f)
                    rowAnimator.duration = 500
                    // CycleInterpolator(3f) swings the row between +10 and -10 px three times over
                    // 500 ms and ends it back at 0.
                    rowAnimator.interpolator = CycleInterpolator(3f)
                    rowAnimator.addListener(object : SimpleAnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            isPlayingShakeAnimation = false
                        }
                    })
                    rowAnimator.start()
                }
            }
        }
    }

    private fun showStep2Layout() {
        step = 2
        Analyze.sendEvent("tutor_page", "page", "step2")
        val context = mRootView.context
        mSubmitButton.visibility = View.VISIBLE
        // The nested end actions fix the order: fade out the tip, swap its text, fade it in, then
        // reveal the button and the finger.
        tipGuideLL.animate().alpha(0f).setDuration(300)
            .withEndAction {
                tipGuideTv.setText(
                    Html.fromHtml(
                    context.resources.getString(R.string.tip_guide_step2, "<font color='#72C3FF'>submit</font>").replace("\n", "<br>")
                    ))
                tipGuideLL.animate().alpha(1f).setDuration(300)
                    .withEndAction {
                        actionButton.alpha = 0f
                        actionButton.visibility = View.VISIBLE
                        actionButton.state = SubmitButton.STATE_ENABLE
                        actionButton.setText(R.string.common_submit)
                        actionButton.animate().alpha(1f).setDuration(300).start()
                        actionButton.setOnClickListener {
                            showStep3Layout()
                        }

                        val fingerIV = mRootView.findViewById<View>(R.id.fingerIV)
                        val fingerIvLP = fingerIV.layoutParams as RelativeLayout.LayoutParams
                        val actionBtnLP = actionButton.layoutParams as RelativeLayout.LayoutParams
                        // The finger sits s20 below the button's top edge, at 65% of the screen
                        // width.
                        fingerIvLP.topMargin = (actionBtnLP.topMargin + context.resources.getDimension(R.dimen.s20)).toInt()
                        fingerIvLP.leftMargin = (DevicesUtil.getScreenWidth(context) * 0.65f).toInt()
                        fingerIV.layoutParams = fingerIvLP
                        fingerIV.alpha = 0f
                        fingerIV.visibility = View.VISIBLE
                        fingerIV.animate().alpha(1f).setStartDelay(300).setDuration(900).withEndAction {
                            // One pulse: scale goes 1 to 1.5 and back to 1 over 500 ms.
                            val anim = ValueAnimator.ofFloat(1f, 1.5f, 1f)
                            anim.setDuration(500)
                            anim.addUpdateListener {
                                fingerIV.scaleX = it.animatedValue as Float
                                fingerIV.scaleY = it.animatedValue as Float
                            }
                            anim.start()
                        }.start()
                    }
                    .start()
            }
            .start()
        // A zero bottom margin stretches the mask over the keyboard as well, now that typing is
        // finished.
        val maskView = mRootView.findViewById<View>(R.id.maskView)
        val maskViewLP = maskView.layoutParams as RelativeLayout.LayoutParams
        maskViewLP.bottomMargin = 0
        maskView.layoutParams = maskViewLP
        popView.visibility = View.GONE
        popAnimator?.cancel()
    }

    private fun showStep3Layout() {
        step = 3
        tipGuideLL.animate().alpha(0f).setDuration(300).start()
        actionButton.animate().alpha(0f).setDuration(300).start()
        Analyze.sendEvent("tutor_page", "page", "step3")

        val fingerIV = mRootView.findViewById<View>(R.id.fingerIV)

        // setStartDelay(0) is needed because a ViewPropertyAnimator keeps the 300 ms delay set on
        // this view in step 2.
        fingerIV.animate().setStartDelay(0).alpha(0f).setDuration(300).withEndAction {
            fingerIV.visibility = View.GONE
            // Sample states by position: cells 0 and 1 STATE_NOT_EXIST, cells 2 and 3 STATE_EXIST,
            // cell 4 STATE_RIGHT.
            val gameStates = intArrayOf(AnswerTextView.STATE_NOT_EXIST, AnswerTextView.STATE_NOT_EXIST, AnswerTextView.STATE_EXIST, AnswerTextView.STATE_EXIST, AnswerTextView.STATE_RIGHT)
            for (i in 0 until maxCol) {
                val childView = rowLL.getChildAt(i)
                (childView as AnswerTextView).setState(gameStates[i])
            }
            SoundManager.playSound("sound_check_hit.wav")

            // Waits 300 ms after the row is coloured before swapping the text tip for the image
            // tip.
            mRootView.postDelayed({
                tipGuideTv.setVisibility(View.GONE)
                val tipGuideIv = mRootView.findViewById<ImageView>(R.id.tipGuideIv)
                tipGuideIv.setImageResource(R.drawable.ic_guide_2)
                tipGuideIv.setVisibility(View.VISIBLE)
                tipGuideLL.animate().alpha(1f).setDuration(300).start()
                actionButton.alpha = 0f
                actionButton.state = SubmitButton.STATE_ENABLE
                actionButton.setText(com.ts.base.R.string.common_continue)
                actionButton.animate().alpha(1f).setStartDelay(400).setDuration(300).start()
                actionButton.setOnClickListener {
                    // "step4" is logged only here, while the GuideFinishEvent posted afterwards
                    // still carries step 3.
                    Analyze.sendEvent("tutor_page", "page", "step4")
                    stopGuideLayout()
                }
            }, 300)

        }.start()
    }

    private fun stopGuideLayout() {
        isShowing = false
        // Skipping during step 1 leaves the keyboard subscription active
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Listeners receive the step the guide reached; the overlay views are removed after the
        // event is posted.
        EventBus.getDefault().post(GuideFinishEvent(step))
        mGuideRL.removeAllViews()
        // Stops the bobbing animation when skip is pressed in step 1, before step 2 could cancel
        // it.
        popAnimator?.cancel()
        Analyze.sendEvent("tutor_page", "page", "stop")
    }

}
