/*
 * Offers a one-time prompt to rate the app and, if the player accepts, hands off to the Play
 * in-app review flow. The companion create returns null once the prompt has been shown, before two
 * games have been played, or while a RateUsDialog is already waiting in MainDialogManager's queue.
 * Showing the dialog sets the shown flag, so later create calls return null.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.ts.base.dialog.BaseDialog
import com.ts.wordly.business.main.MainDialogManager
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.analyze.Analyze
import com.ixretra.wordaily.word.chanllenge.R
import java.lang.ref.SoftReference

class RateUsDialog(context: Activity) : BaseDialog(context) {
    var context: Activity = context

    init {
        needShowAnim = false
    }

    override fun show() {
        // super.show() runs before the layout is inflated and set, so the content is built on each
        // show call rather than in the constructor.
        super.show()
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_us, null) as ViewGroup
        setContentView(rootView)

        val cardView = findViewById<View>(R.id.cardView)
        resetDialogWidth(20, cardView)

        val actionBtn = rootView.findViewById<Button>(R.id.actionBtn)
        actionBtn.setOnClickListener {
            // The dialog is dismissed before the review starts, and openReviewDialog is given the
            // Activity field rather than the dialog, so the dismissal does not stop the review
            // request.
            dismiss()
            Analyze.sendEvent(Analyze.RATE_PAGE, Analyze.KEY_ACTION, "click")
            openReviewDialog(context)
        }


        val closeButton = rootView.findViewById<View>(R.id.close)
        closeButton.setOnClickListener {
            dismiss()
        }

        // Remember that the rate dialog has been shown so it is not offered again
        AppSetting.getKV().putBoolean(AppSetting.KEY_SHOW_RATE_US_DLG, true)

        Analyze.sendEvent(Analyze.RATE_PAGE, Analyze.KEY_ACTION, "show")
    }

    /**
     * Works in two asynchronous steps: requestReviewFlow fetches a ReviewInfo, and
     * launchReviewFlow starts only if that request succeeds. successCall fires when the launched
     * flow completes, whatever its outcome, because the listener ignores the task. failCall fires
     * only if the first request fails. show passes neither callback.
     */
    fun openReviewDialog(activity: Activity, successCall: (() -> Unit)? = null, failCall: (() -> Unit)? = null) {
        val softReference = SoftReference(activity)
        val activity = softReference.get()
        if (activity == null) {
            return
        }
        val manager = ReviewManagerFactory.create(activity)
        val task = manager.requestReviewFlow()
        task.addOnCompleteListener { request: Task<ReviewInfo> ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = request.getResult()
                val flow = manager.launchReviewFlow(activity, reviewInfo!!)
                flow.addOnCompleteListener { _: Task<Void?>? ->
                    if (successCall != null) {
                        successCall()
                    }
                }
            } else {
                if (failCall != null) {
                    failCall()
                }
                val exception = request.getException()
                exception?.printStackTrace()
            }
        }
    }

    companion object {
        fun create(activity: Activity): RateUsDialog? {
            val isShow = AppSetting.getKV().decodeBool(AppSetting.KEY_SHOW_RATE_US_DLG, false)
            if (isShow) {
                return null
            }

            if (AppSetting.getTotalPlayedCount() < 2) {
                return null
            }

            // Checking the pending queue stops a second prompt from being queued before the first
            // has been shown and has set the flag.
            for (dialog in MainDialogManager.waitShowDialogList) {
                if (dialog is RateUsDialog) {
                    return null
                }
            }

            return RateUsDialog(activity)
        }

    }
}
