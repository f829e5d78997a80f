/*
 * Shows one-time guide tips in a single shared pop-up text view placed just above the submit
 * button, and fades that view out again. `init` must run before anything else, because the show
 * methods dereference the stored views with `!!`. Each guide checks a persisted "already shown"
 * flag in `AppSetting` and sets it, so later calls return early. The shine and hint guides are
 * posted to `MainHandlerUtil` after a delay, and a flag stops a second post while one is pending.
 * The close methods fade the view to transparent and then set it to `GONE`, some only when the
 * view model matches the guide's state.
 */
package com.ts.wordly.business.game.model

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ts.base.util.MainHandlerUtil
import com.ts.wordly.business.game.GameActivity
import com.ts.wordly.business.game.widget.SubmitButton
import com.ts.wordly.common.AppSetting
import com.ixretra.wordaily.word.chanllenge.R
import java.lang.ref.SoftReference

class GamePopHelper {

    private var popTV: TextView? = null
    private var mSubmitBtn: SubmitButton? = null

    /**
     * True while a shine post is pending, so repeated calls do not queue another one; the callback
     * clears it first thing.
     */
    var isShineDelayed = false
    var isHintDelayed = false

    fun init(activity: GameActivity) {
        popTV = activity.findViewById<TextView>(R.id.popTV)
        mSubmitBtn = activity.findViewById(R.id.submitBtn)
    }

    /**
     * `topMargin` is the button's window Y minus a dimension, so the pop-up sits above the button.
     * For example, a button at y 1500 with a dimension of 180 gives a margin of 1320. The flag is
     * set before the view appears.
     */
    fun showGreatGuideIfCan(context: Context, viewModel: GameViewModel) {
        if (AppSetting.isShowedGreatGuide()) {
            return
        }
        val answer = viewModel.currentLevel.answer
        val loc = IntArray(2)
        mSubmitBtn!!.getLocationInWindow(loc)
        val params = popTV!!.layoutParams as RelativeLayout.LayoutParams

        val bottomMargin = context.resources.getDimension(com.ts.base.R.dimen.s60)
        params.topMargin = (loc[1] - bottomMargin).toInt()
        popTV!!.layoutParams = params
        val endText = context.getString(
            R.string.tip_guide_step4,
            "<font color='#72C3FF'>${answer.uppercase()}</font>"
        )
        // The string resource's newlines become `<br>` because `Html.fromHtml` treats plain
        // newlines as whitespace.
        val text = Html.fromHtml(endText.replace("\n", "<br>"))
        popTV!!.text = text
        AppSetting.markShowedGreatGuide()
        popTV!!.visibility = View.VISIBLE
        popTV!!.animate().alpha(1.0f).setDuration(300)
            .start()
    }

    fun showShineGuideIfCan(activity: Activity, viewModel: GameViewModel) {
        // Runs only in normal mode at level position 1 before any row is used, once, and not while
        // a post is already pending.
        if (viewModel.isDaily ||
            viewModel.currentLevelPosition != 1 ||
            viewModel.currentRowInLevel > 0 ||
            AppSetting.isShowedShineGuide() ||
            isShineDelayed
        ) {
            return
        }
        // Only a soft reference is kept so the delayed task does not hold the activity
        val softActivity = SoftReference<Activity>(activity)
        isShineDelayed = true
        // After 10 seconds the callback re-checks that the activity is alive and that the flag is
        // still unset, since it may have been set meanwhile. It sets the flag before the level
        // check, so if the player has moved on the tip is dropped for good.
        MainHandlerUtil.postDelayed({
            isShineDelayed = false
            val act = softActivity.get()
            if (act == null || act.isDestroyed || act.isFinishing) {
                return@postDelayed
            }

            if (AppSetting.isShowedShineGuide()) {
                return@postDelayed
            }
            AppSetting.markShowedShineGuide()
            if (viewModel.currentLevelPosition <= 1 && viewModel.currentRowInLevel <= 0) {
                val endText = act.getString(
                    R.string.tip_guide_shine,
                    "<font color='#72C3FF'>SHINE</font>"
                )
                val text = Html.fromHtml(endText.replace("\n", "<br>"))
                val loc = IntArray(2)
                mSubmitBtn!!.getLocationInWindow(loc)
                val params = popTV!!.layoutParams as RelativeLayout.LayoutParams
                // Bottom padding grows by top padding / 2.5. For example, top 20 and bottom 20
                // give 28.
                val bottomPadding = (popTV!!.paddingBottom + popTV!!.paddingTop / 2.5f).toInt()
                popTV!!.setPadding(
                    popTV!!.paddingLeft,
                    popTV!!.paddingTop,
                    popTV!!.paddingRight,
                    bottomPadding
                )
                val bottomMargin = act.resources.getDimension(com.ts.base.R.dimen.s60)
                // The extra 0.7 × padding lifts the view further. For example, 1500 - 180 - 19.6 =
                // 1300.4, which becomes 1300.
                val top =
                    loc[1].toFloat() - bottomMargin - (bottomPadding * 0.7f)
                params.topMargin = top.toInt()
                popTV!!.layoutParams = params
                popTV!!.text = text
                popTV!!.visibility = View.VISIBLE
                popTV!!.animate().alpha(1.0f).setDuration(300)
                    .start()
            }
        }, 10 * 1000L)

    }

    /**
     * Returns true only when a fade was started. That needs level 1 in normal mode, the shine
     * guide already shown, and the last answer equal to SHINE ignoring case.
     */
    fun closePopTextForShineIfCan(viewModel: GameViewModel): Boolean {
        if (viewModel.currentLevelPosition == 1 &&
            !viewModel.isDaily &&
            AppSetting.isShowedShineGuide() &&
            "SHINE" == viewModel.currentLevel.lastUserAnswer.uppercase()
        ) {
            if (popTV != null) {
                popTV!!.animate()
                    .alpha(0.0f).setDuration(300).withEndAction { popTV!!.visibility = View.GONE }
                    .start()
                return true
            }
        }
        return false
    }

    fun showHintGuideIfCan(activity: Activity, viewModel: GameViewModel) {
        // Applies from level position 2 in normal mode, while no hint post is pending and the
        // guide has not been shown.
        if (viewModel.currentLevelPosition >= 2
            && !viewModel.isDaily
            && !isHintDelayed
            && !AppSetting.isShowedHintGuide()
        ) {
            isHintDelayed = true
            val softActivity = SoftReference<Activity>(activity)
            // Unlike the shine callback, this one does not re-check the shown flag; the pending
            // flag and the check above keep it to one post.
            MainHandlerUtil.postDelayed({
                isHintDelayed = false
                val act = softActivity.get() ?: return@postDelayed

                if (act.isDestroyed || act.isFinishing) {
                    return@postDelayed
                }
                AppSetting.markShowedHintGuide()
                val endText = act.getString(
                    R.string.tip_guide_hint,
                    "<font color='#72C3FF'>hint</font>"
                )
                val text = Html.fromHtml(endText.replace("\n", "<br>"))
                val loc = IntArray(2)
                mSubmitBtn!!.getLocationInWindow(loc)
                val params = popTV!!.layoutParams as RelativeLayout.LayoutParams
                val yIn = act.resources.getDimension(com.ts.base.R.dimen.s10).toInt()
                val xIn = act.resources.getDimension(com.ts.base.R.dimen.s18).toInt()
                // Swaps the background and widens padding by `xIn` on each side and `yIn` on top
                // and bottom. Because this adds to the current padding, repeated runs would keep
                // growing it.
                popTV!!.setBackgroundResource(R.drawable.ic_guide_pop_left)
                popTV!!.setPadding(
                    popTV!!.paddingLeft + xIn,
                    popTV!!.paddingTop + yIn,
                    popTV!!.paddingRight + xIn,
                    popTV!!.paddingBottom + yIn
                )
                // Dropping `CENTER_HORIZONTAL` leaves the horizontal position to the view's other
                // layout rules.
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                var bottomMargin = act.resources.getDimension(com.ts.base.R.dimen.s75)
                params.topMargin = (loc[1] - bottomMargin).toInt()
                popTV!!.layoutParams = params
                popTV!!.text = text
                popTV!!.visibility = View.VISIBLE
                popTV!!.animate().alpha(1.0f).setDuration(300)
                    .start()
            }, 5 * 1000L)

        }
    }

    /**
     * Same fade as the shine close, but gated on position ≥ 2, normal mode and the hint flag, with
     * no result.
     */
    fun closePopTextForHintIfCan(viewModel: GameViewModel) {
        if (viewModel.currentLevelPosition >= 2
            && !viewModel.isDaily
            && AppSetting.isShowedHintGuide()
        ) {
            if (popTV != null) {
                popTV!!.animate()
                    .alpha(0.0f).setDuration(300).withEndAction { popTV!!.visibility = View.GONE }
                    .start()
            }
        }
    }

    /**
     * Fades out whenever the view exists, with no state check.
     */
    fun closePopTextIfCan() {
        if (popTV != null) {
            popTV!!.animate()
                .alpha(0.0f).setDuration(300).withEndAction { popTV!!.visibility = View.GONE }
                .start()
        }
    }

    companion object
}
