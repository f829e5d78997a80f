package com.ts.wordly.business.game.widget

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ts.base.util.DpPxUtil
import com.ts.wordly.common.AppSetting
import com.ixretra.wordaily.word.chanllenge.R

/**
 * One trophy of the daily screen: its icon over its target in days. It is lit once the month's
 * right days reach the target, grey and faded before.
 */
class CalendarTrophyView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val trophyIcons = intArrayOf(R.drawable.ic_trophy1, R.drawable.ic_trophy2, R.drawable.ic_trophy3, R.drawable.ic_trophy4)
    private val grayFilter = ColorMatrixColorFilter(ColorMatrix().also { it.setSaturation(0F) })
    private val iconIV = ImageView(context)
    private val targetTV = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val iconSize = DpPxUtil.dp2px(context, 40f)
        addView(iconIV, LayoutParams(iconSize, iconSize))
        targetTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        targetTV.gravity = Gravity.CENTER
        addView(targetTV, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * @param index 0..3, bronze to platinum
     * @param target right days the trophy needs
     * @param rightCount right days of the month shown
     */
    fun initView(index: Int, target: Int, rightCount: Int) {
        iconIV.setImageResource(trophyIcons[index])
        targetTV.text = context.getString(R.string.calendar_trophy_days, target)
        if (rightCount >= target) {
            iconIV.colorFilter = null
            iconIV.alpha = 1F
            targetTV.setTextColor(Color.parseColor(if (AppSetting.isNight()) "#FFFFFF" else "#111727"))
        } else {
            iconIV.colorFilter = grayFilter
            iconIV.alpha = 0.6F
            targetTV.setTextColor(Color.parseColor(if (AppSetting.isNight()) "#8A8DAD" else "#8A9EAD"))
        }
    }
}
