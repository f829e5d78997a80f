/*
 * Offers a rewarded video ad. The companion helpers first try to play the ad directly and open
 * this dialog only when showRewardVideo returns false. The dialog shows an image, a close control
 * and an action button that stays disabled until the ad at adPosition reports loaded, checking
 * once per second. A reward sets watchVideoFinish and dismisses the dialog, and every dismissal,
 * whether by reward, close or a tap on the root, passes that flag to the callback.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.ts.base.dialog.BaseDialog
import com.ts.base.util.DevicesUtil
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.widget.VideoUnlockButton
import com.ixretra.wordaily.word.chanllenge.R

class VideoUnlockDialog(context: Activity, var type: Int, var extra: Any?, var adPosition: String, callback: OnDismissListener) : BaseDialog(context) {
    interface OnDismissListener {
        fun onDismiss(watchVideoFinish: Boolean)
    }

    companion object {
        const val TYPE_WATCH_ANSWER = 1001
        const val TYPE_GET_GOLD = 1002

        fun showVideoForWatchAnswer(activity: Activity, callback: OnDismissListener) {
            // A false return means the ad was not played, so the dialog is shown instead; on the
            // direct path the callback fires only on reward, never with false.
            if (!AdsManager.showRewardVideo(activity, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
                    override fun onReward() {
                        callback.onDismiss(true)
                    }
                })) {
                VideoUnlockDialog(activity, TYPE_WATCH_ANSWER, R.drawable.ic_get_answer, AdsManager.POSITION_VIDEO, callback).show()
            }
        }

        fun showVideoForGold(activity: Activity, callback: OnDismissListener) {
            if (!AdsManager.showRewardVideo(activity, AdsManager.POSITION_VIDEO, object : SimpleAdListener() {
                    override fun onReward() {
                        callback.onDismiss(true)
                    }
                })) {
                VideoUnlockDialog(activity, TYPE_GET_GOLD, R.drawable.ic_get_answer, AdsManager.POSITION_VIDEO, callback).show()
            }
        }
    }

    private val mRootView: ViewGroup
    private val mImageIV: ImageView
    private val mActionBtn: VideoUnlockButton
    private var watchVideoFinish = false

    init {
        if (DevicesUtil.isLowHeightDevice(context)) {
            needShowAnim = false
        }
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_video_unlock, null) as ViewGroup
        mImageIV = mRootView.findViewById(R.id.imageIV)
        mActionBtn = mRootView.findViewById(R.id.actionBtn)
        // extra must be an Int drawable resource id; null or any other type makes this cast throw.
        mImageIV.setImageResource(extra as Int)
        val loaded = AdsManager.isLoaded(adPosition)
        mActionBtn.setTypeAndEnable(type, loaded)
        // Polling starts only when the ad is not yet loaded, so the button can become enabled
        // while the dialog stays open.
        if (!loaded) {
            scheduleTime()
        }
        setContentView(mRootView)
        resetDialogWidth(20, mRootView.findViewById(R.id.cardView))
        mRootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        mRootView.findViewById<View>(R.id.actionBtn).setOnClickListener {
            AdsManager.showRewardVideo(context, adPosition, object : SimpleAdListener() {
                override fun onReward() {
                    // Set before dismiss(), because the dismiss listener reads this flag to report
                    // success.
                    watchVideoFinish = true
                    dismiss()
                }
            })
        }
        // A tap on the root view also dismisses, reporting false unless a reward already arrived.
        mRootView.setOnClickListener { dismiss() }
        setOnDismissListener {
            callback.onDismiss(watchVideoFinish)
        }
    }

    // Polls every second until the ad is loaded, then enables the action button
    private fun scheduleTime() {
        // Each retry posts itself again, so polling ends only once isLoaded returns true.
        mRootView.postDelayed({
            if (AdsManager.isLoaded(adPosition)) {
                mActionBtn.setTypeAndEnable(type, true)
            } else {
                scheduleTime()
            }
        }, 1000)
    }
}
