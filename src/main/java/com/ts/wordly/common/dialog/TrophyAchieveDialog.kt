/*
 * Presents a monthly trophy with a staged reveal animation and pays out gold when the player
 * collects it. The companion create saves the month and level in a persisted list before building
 * the dialog, so each pair is awarded at most once. In show, trophyType, expected to be 0 to 3,
 * indexes the trophy names, win thresholds and icons. The back key is swallowed; the action button
 * credits the gold, sets MainActivity.isPlayGoldAnimation and dismisses.
 */
package com.ts.wordly.common.dialog

import android.app.Activity
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ts.base.dialog.BaseDialog
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ts.wordly.util.DateUtil
import com.ts.wordly.util.ShareUtil
import com.ixretra.wordaily.word.chanllenge.R
import java.text.SimpleDateFormat

class TrophyAchieveDialog(val context: Activity, val monthDate: Long, val trophyType: Int) : BaseDialog(context, false) {
    private var scaleAnimation: ViewPropertyAnimator? = null

    init {
        window?.setDimAmount(0.87f)
    }

    override fun show() {
        super.show()

        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_trophy_achieve, null)
        setContentView(rootView)

        val titleTV = rootView.findViewById<TextView>(R.id.titleTV)
        titleTV.setText(SimpleDateFormat("MMMM yyyy").format(monthDate))

        val trophyRes = intArrayOf(R.string.daily_bronze, R.string.daily_silver, R.string.daily_gold, R.string.daily_platinum)
        val tool1TV = rootView.findViewById<TextView>(R.id.tool1TV)
        tool1TV.text = "x " + getRewardCount()

        val subTitleTV = rootView.findViewById<TextView>(R.id.subTitleTV)
        subTitleTV.setText(context.getString(R.string.daily_trophy, context.getString(trophyRes[this.trophyType])))

        val iconIV = rootView.findViewById<ImageView>(R.id.iconIV)
        val actionBtn = rootView.findViewById<AnimationScaleTextView>(R.id.actionBtn)
        val rayIV = rootView.findViewById<ImageView>(R.id.rayIV)
        val bottomLL = rootView.findViewById<View>(R.id.bottomLL)
        val topLL = rootView.findViewById<View>(R.id.topLL)
        val middleTV = rootView.findViewById<TextView>(R.id.middleTV)
        val nextTV = rootView.findViewById<TextView>(R.id.nextTV)
        val shareBtn = rootView.findViewById<View>(R.id.shareBtn)

        // Wins in the month needed for each trophy level
        val winRequires = intArrayOf(3, 7, 14, DateUtil.getMonthDayCount(monthDate))
        // Shows the threshold for the level awarded: trophyType 1 needs 7 wins. The top level's
        // threshold is whatever DateUtil.getMonthDayCount returns for monthDate.
        middleTV.setText(context.getString(R.string.reward_month_wins, winRequires[this.trophyType]))

        // Level 3 is the last, so there is no next threshold, and reading index 4 would fall
        // outside the arrays. Lower levels show the next level's wins and name, e.g. type 1 shows
        // 14 and the gold string, each wrapped in a font tag that Html.fromHtml turns into colored
        // text.
        if (this.trophyType == 3) {
            nextTV.setText("")
        } else {
            nextTV.text = Html.fromHtml(context.getString(
                R.string.reward_next_wins,
                "<font color='#72C3FF'>" + winRequires[this.trophyType + 1] + "</font>",
                "<font color='#72C3FF'>" + context.getString(trophyRes[this.trophyType + 1]) + "</font>"
            ))
        }

        iconIV.setScaleX(0.0f)
        iconIV.setScaleY(0.0f)
        rayIV.visibility = View.VISIBLE
        rayIV.setScaleX(0.0f)
        rayIV.setScaleY(0.0f)

        iconIV.setImageResource(
            intArrayOf(
                R.drawable.ic_trophy1,
                R.drawable.ic_trophy2,
                R.drawable.ic_trophy3,
                R.drawable.ic_trophy4
            )[trophyType]
        )


        // Timeline: the ray grows over 600 ms from the start, the icon grows linearly from 100 ms
        // to 300 ms, and topLL, middleTV, bottomLL and shareBtn fade to full opacity from 400 ms
        // to 700 ms.
        scaleAnimation = iconIV.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
        scaleAnimation?.let {
            it.interpolator = LinearInterpolator()
            it.setStartDelay(100)
            it.duration = 200
            it.start()
            rayIV.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(600)
                .start()

            topLL.animate()
                .setStartDelay(400)
                .alpha(1f)
                .setDuration(300)
                .start()
            middleTV.animate()
                .setStartDelay(400)
                .alpha(1f)
                .setDuration(300)
                .start()
            bottomLL.animate()
                .setStartDelay(400)
                .alpha(1f)
                .setDuration(300)
                .start()
            shareBtn.animate()
                .setStartDelay(400)
                .alpha(1f)
                .setDuration(300)
                .start()
        }

        actionBtn.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)

        actionBtn.setOnClickListener {
            MainActivity.isPlayGoldAnimation = true
            // The amount credited equals the one shown in tool1TV, since both come from
            // getRewardCount.
            UserProxy.incrementGold(getRewardCount())
            dismiss()
        }

        shareBtn.setOnClickListener {
            ShareUtil.shareAppTrophy(monthDate, context)
        }

        // The value is the current clock's year and month, not monthDate, followed by _0 and the
        // one-based level, so trophyType 2 gives a value ending in _03.
        Analyze.sendEvent(
            Analyze.TROPHY_GET,
            "trophy",
            SimpleDateFormat("yyyyMM").format(System.currentTimeMillis()) + "_0" + (this.trophyType + 1)
        )
    }

    /**
     * Each level adds 200: level 0 pays 200 and level 3 pays 800.
     */
    fun getRewardCount(): Int {
        return (this.trophyType + 1) * 200
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun create(activity: Activity, monthDate: Long, trophyType: Int): TrophyAchieveDialog? {
            // Each month/trophy combination is rewarded only once
            val list = AppSetting.readList(AppSetting.KEY_DAILY_REWARD_LIST)
            // For a monthDate M and trophyType 1, the key is "M_1". Other levels in the same month
            // get their own keys.
            val key = monthDate.toString() + "_" + trophyType
            if (list.contains(key)) {
                return null
            }
            // The key is saved before the dialog is built or shown, so the award counts as given
            // even if the dialog never appears or the gold is never collected.
            list.add(key)
            AppSetting.writeCollection(AppSetting.KEY_DAILY_REWARD_LIST, list)

            return TrophyAchieveDialog(activity, monthDate, trophyType)
        }
    }
}
