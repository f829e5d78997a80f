/*
 * Builds a bottom-sheet dialog, shown after a level is lost, that lets the player watch a video to
 * reveal the answer, share the app, or move on. The root view is inflated once with the object and
 * filled in by show. show wires all three buttons, then shows a sheet that cannot be cancelled, so
 * in this code the next-level button is the way it closes.
 */
package com.ts.wordly.business.game.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ts.wordly.business.game.widget.AnswerTextView
import com.ts.wordly.common.dialog.VideoUnlockDialog
import com.ts.wordly.common.widget.WatchVideoButton
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ts.wordly.util.ShareUtil
import com.ixretra.wordaily.word.chanllenge.R

class PassLevelLostDialog(
    var context: Activity,
    var answer: String,
    var isDaily: Boolean,
    var gotoNextLevelCallback: Runnable
) {
    /**
     * Inflated with no parent, so the sheet's layout params come from setContentView in show
     * rather than from the XML root.
     */
    private val mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dialog_pass_level_lost, null) as ViewGroup
    fun show() {
        val bottomSheetDialog = BottomSheetDialog(context, R.style.PassLevelBottomSheetDialog)
        val titleTV = mRootView.findViewById<TextView>(R.id.titleTV)
        val answerLL = mRootView.findViewById<ViewGroup>(R.id.answerLL)

        val watchVideoBtn = mRootView.findViewById<WatchVideoButton>(R.id.watchVideoBtn)
        watchVideoBtn.setOnClickListener(View.OnClickListener {
            VideoUnlockDialog.showVideoForWatchAnswer(context,object:VideoUnlockDialog.OnDismissListener{
                override fun onDismiss(watchVideoFinish: Boolean) {
                    // Nothing changes unless the video was watched to the end. Otherwise the
                    // button is hidden and one tile is added per answer letter, so a five-letter
                    // answer adds five tiles.
                    if (watchVideoFinish) { // 显示答案
                        watchVideoBtn.visibility = View.GONE
                        answerLL.visibility = View.VISIBLE
                        titleTV.setText(R.string.game_the_word)
                        val itemCount = answer.length
                        // Each tile is a square as wide as the row is high. The same height is
                        // passed as the text size, so tile and letter scale together.
                        val answerRowHeight = answerLL.height
                        for (i in 0 until itemCount) {
                            val answerTV = AnswerTextView(context)
                            answerTV.setTextSize(answerRowHeight * 1.0f)
                            answerTV.setState(AnswerTextView.STATE_RIGHT)
                            answerTV.setText(answer[i].toString().uppercase())
                            val params = LinearLayout.LayoutParams(answerRowHeight, answerRowHeight)
                            answerLL.addView(answerTV, params)
                        }
                    }
                }
            })
        })
        val shareBtn = mRootView.findViewById<AnimationScaleTextView>(R.id.shareBtn)
        shareBtn.setOnClickListener(View.OnClickListener { ShareUtil.shareApp(context) })
        shareBtn.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)

        val nextLevelBtn = mRootView.findViewById<AnimationScaleTextView>(R.id.nextLevelBtn)
        // In daily mode only the label changes to done; the click still runs the same callback.
        if (isDaily) {
            nextLevelBtn.setText(mRootView.resources.getString(R.string.common_done))
        }
        nextLevelBtn.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        nextLevelBtn.setOnClickListener(View.OnClickListener {
            // The callback runs before the sheet is dismissed.
            gotoNextLevelCallback.run()
            bottomSheetDialog.dismiss()
        })
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomSheetDialog.setContentView(mRootView, params)
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
    }
}
