/*
 * Shows a dialog with a 10-second ring countdown, during which the player may tap a button to
 * watch a rewarded video. The button is enabled once AdsManager reports the video position loaded,
 * which is checked at construction and again once per displayed second. The reward, the close
 * button, a root tap and the countdown's end all go through dismiss. Its listener stops the
 * countdown and passes watchVideoFinish to the caller, true only if the reward callback fired.
 */
package com.ts.wordly.common.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.ts.base.dialog.BaseDialog
import com.ts.base.util.DevicesUtil
import com.ts.wordly.business.fever.widget.OneMoreChanceButton
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.widget.ColorfulRingProgressView
import com.ixretra.wordaily.word.chanllenge.R

class FeverOneMoreChanceDialog(context: Activity, callback: OnDismissListener) : BaseDialog(context) {

    private val mRootView: ViewGroup
    private val mProgressBar: ColorfulRingProgressView
    private val mCircleTV: TextView

    private val watchVideoBtn: OneMoreChanceButton

    private var mProgressAnim: ValueAnimator? = null

    /**
     * The countdown length in milliseconds (10000); it sets the animator's range, its running time
     * and the first number shown.
     */
    private val duration = 10 * 1000

    private var lastSecText: String

    private var isLoaded = false

    // 是否观看完激励广告回调了
    internal var watchVideoFinish = false

    companion object {
        fun show(activity: Activity, callback: OnDismissListener) {
            FeverOneMoreChanceDialog(activity, callback).show()
        }
    }

    init {
        if (DevicesUtil.isLowHeightDevice(context)) {
            needShowAnim = false
        }

        // Back press and outside touch cannot close it, so the caller always gets a result through
        // one of the listed dismiss paths.
        setCancelable(false)

        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_fever_omc, null) as ViewGroup
        mProgressBar = mRootView.findViewById(R.id.circlePV)
        mProgressBar.setPercent(duration * 1.0f)

        mCircleTV = mRootView.findViewById(R.id.circleTV)
        mCircleTV.text = (duration / 1000).toString()

        watchVideoBtn = mRootView.findViewById(R.id.watchVideoBtn)
        watchVideoBtn.setOnClickListener {
            // The countdown stops only when showRewardVideo returns true, so the timer cannot
            // close the dialog while the video plays; if the call returns false, the countdown
            // keeps running.
            if (AdsManager.showRewardVideo(context, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
                    override fun onReward() {
                        watchVideoFinish = true
                        dismiss()
                    }
                })) {
                mProgressAnim?.cancel()
            }
        }
        if (AdsManager.isLoaded(AdsManager.POSITION_VIDEO)) {
            watchVideoBtn.enableButton()
        }
        
        setContentView(mRootView)

        resetDialogWidth(20, mRootView.findViewById(R.id.cardView))
        mRootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        // Cancels the countdown on every dismiss path and reports whether the reward was earned.
        setOnDismissListener {
            mProgressAnim?.cancel()
            callback.onDismiss(watchVideoFinish)
        }
        mRootView.setOnClickListener { dismiss() }

        startCountDown()

        lastSecText = ""
    }

    fun startCountDown() {
        // Guards against a second animator if this public method is called again.
        if (mProgressAnim != null) {
            return
        }

        mProgressAnim = ValueAnimator.ofInt(duration, 0)
        mProgressAnim!!.duration = duration.toLong()
        mProgressAnim!!.interpolator = LinearInterpolator()
        mProgressAnim!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mProgressBar.setPercent(value / 100f)

            // Rounds up so the label drops only when a full second has passed, e.g. value 9400
            // shows 10, 9000 shows 9, 1 shows 1 and 0 shows 0.
            val second = Math.ceil(value.toDouble() / 1000).toInt().toString()
            mCircleTV.text = second

            // 如果不相等，说明这一秒开始的
            val isEqual = second == lastSecText
            // The load check runs only on the first frame of each new second, and isLoaded stops
            // it after the button is enabled.
            if (!isEqual && !isLoaded && AdsManager.isLoaded(AdsManager.POSITION_VIDEO)) {
                isLoaded = true
                watchVideoBtn.enableButton()
            }
            lastSecText = second

            // Reads back the percent set above, which is 0 on the final frame where the value is
            // 0; dismissing here reports false unless the reward already arrived.
            if (mProgressBar.getPercent() == 0f) {
                dismiss()
            }
        })
        mProgressAnim!!.start()
    }

    /**
     * Receives true only when the rewarded video's reward callback ran before the dialog closed.
     */
    interface OnDismissListener {
        fun onDismiss(watchVideoFinish: Boolean)
    }
}
