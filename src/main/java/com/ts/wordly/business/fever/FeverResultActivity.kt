/*
 * Shows the end screen of a fever run. It reads the score and word from the launching intent, lays
 * the word out with one letter per tile, and shows the score next to a reward of twice the score,
 * which it credits to the user's gold. The close button, the again button and a finished reward
 * video all end the screen through finish, which adds a fade transition; the again button first
 * starts a new fever screen. The background view's isPause flag follows the activity's pause and
 * resume.
 */
package com.ts.wordly.business.fever

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.DevicesUtil
import com.ts.wordly.business.game.widget.ResultBackgroundView
import com.ts.wordly.common.ActivityNavigation
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.dialog.VideoUnlockDialog
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.WatchVideoButton
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ixretra.wordaily.word.chanllenge.R

class FeverResultActivity : BaseActivity() {
    private var bgView: ResultBackgroundView? = null
    private var againBtn: AnimationScaleTextView? = null
    private var doubleRewardBtn: WatchVideoButton? = null
    private var score: Int = 0
    private var word: String = ""
    /**
     * Set in onCreate before initBaseView runs, because initBaseView reads it to decide on the
     * automatic gold credit.
     */
    private var isRecreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRecreated = savedInstanceState != null
        setContentView(R.layout.activity_fever_result)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        resetPaddingTopForLowHeightDevices(R.id.topMenuLL)
        initData()
    }

    private fun initData() {
        try {
            if (this.intent != null) {
                score = this.intent.getIntExtra(ActivityNavigation.PARAM_SCORE, 0)
                // If the word extra is missing, the !! throws and the catch below only prints the
                // trace, so initBaseView never runs: no button, tile or score is set up and no
                // gold is credited.
                word = this.intent.getStringExtra(ActivityNavigation.PARAM_WORD)!!
            }
            initBaseView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initBaseView() {
        bgView = findViewById(R.id.bgView)

        againBtn = findViewById(R.id.againBtn)
        againBtn!!.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        againBtn!!.setOnClickListener {
            // The next fever screen is started before this one finishes, so the player goes
            // straight into another run.
            ActivityNavigation.startFeverActivity(this)
            finish()
        }


        doubleRewardBtn = findViewById(R.id.doubleRewardBtn)
        doubleRewardBtn!!.setText(getString(R.string.fever_ctd))
        doubleRewardBtn!!.setTextColor(if (AppSetting.isNight()) Color.WHITE else Color.parseColor("#C83975"))
        doubleRewardBtn!!.setOnClickListener {
            // The reward is credited and the screen closed only when the dialog reports
            // watchVideoFinish as true; otherwise the screen stays open.
            VideoUnlockDialog.showVideoForGold(this, object : VideoUnlockDialog.OnDismissListener {
                override fun onDismiss(watchVideoFinish: Boolean) {
                    if (watchVideoFinish) {
                        UserProxy.incrementGold(getRewardCount())
                        finish()
                    }
                }
            })
        }

        val wordLL = findViewById<LinearLayout>(R.id.wordLL)
        val space = resources.getDimension(com.ts.base.R.dimen.s3).toInt()
        val rightBgWidth = resources.getDimension(com.ts.base.R.dimen.s40).toInt()
        // Each letter is a square tile of side s40 with an s3 margin on both sides, and its text
        // is 60% of the tile side. The bottom padding of 9% of the text size moves the centred
        // glyph up slightly.
        val textSize = rightBgWidth * 0.6f
        word.forEachIndexed { index, wc ->
            val builderText = TextView(this)
            builderText.setBackgroundResource(R.drawable.bg_answer_right)
            builderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            builderText.gravity = Gravity.CENTER
            builderText.setPadding(0, 0, 0, (textSize * 0.09f).toInt())
            builderText.typeface = ResourcesCompat.getFont(this, R.font.montserrat_semi_bold)
            builderText.setTextColor(Color.WHITE)
            builderText.isAllCaps = true
            builderText.setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
            builderText.text = wc.toString()
            val params = LinearLayout.LayoutParams(rightBgWidth, rightBgWidth)
            params.leftMargin = space
            params.rightMargin = space
            wordLL.addView(builderText, params)

        }
        findViewById<View>(R.id.closeBtn).setOnClickListener {
            finish()
        }
        val scoreTV = findViewById<TextView>(R.id.scoreTV)
        val coinTV = findViewById<TextView>(R.id.coinTV)
        scoreTV.text = score.toString()
        // With a score of 5 this reads " x 10", the same amount that is credited below.
        coinTV.text = " x " + getRewardCount()
        // Gold is credited as soon as the views are first set up, not again when the screen is
        // recreated. The video button credits the same amount again, so the player gets
        // getRewardCount twice in total.
        if (!isRecreated) {
            UserProxy.incrementGold(getRewardCount())
        }
        // On short screens the top margins of the title and the again button are both set to s15.
        if (DevicesUtil.isLowHeightDevice(this)) {
            val titleTV = findViewById<View>(R.id.titleTV)
            val topMargin = resources.getDimension(com.ts.base.R.dimen.s15).toInt()
            val titleTVLp = titleTV.layoutParams as LinearLayout.LayoutParams
            titleTVLp.topMargin = topMargin
            titleTV.layoutParams = titleTVLp

            val againBtnLp = againBtn!!.layoutParams as LinearLayout.LayoutParams
            againBtnLp.topMargin = topMargin
            againBtn!!.layoutParams = againBtnLp
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause sets the flag back to true, so it is false only between resume and pause.
        bgView?.isPause = false
    }

    /**
     * Twice the score. The label, the automatic credit and the video credit all use it, so the
     * three always agree.
     */
    fun getRewardCount(): Int {
        return score * 2
    }

    override fun onPause() {
        super.onPause()
        bgView?.isPause = true
    }

    /**
     * The close, again and video paths all call finish, so each of them gets the same fade
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.face_in, R.anim.fade_out)
    }

}
