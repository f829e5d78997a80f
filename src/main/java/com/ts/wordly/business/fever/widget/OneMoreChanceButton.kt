/*
 * Provides a button that starts disabled with a waiting caption and is switched on by
 * enableButton, which changes its background, caption and text colour. The layout is inflated in
 * the constructor but attached only in onFinishInflate, so it appears once this view has been
 * inflated from XML. Touches and clicks go through AnimationScaleHelper with a 0.98 press scale.
 */
package com.ts.wordly.business.fever.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ixretra.wordaily.word.chanllenge.R

class OneMoreChanceButton : RelativeLayout {
    private val mRootView: ViewGroup
    private val textTV: TextView
    private val mScaleHelper: AnimationScaleHelper

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mRootView =
            LayoutInflater.from(context).inflate(R.layout.view_one_more_chance, null, false) as ViewGroup
        textTV = mRootView.findViewById(R.id.textTV)
        mScaleHelper = AnimationScaleHelper(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(mRootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setScaleValue(0.98f)
        // The initial caption is the unlock subtitle string with an ellipsis appended.
        textTV.text = context.getString(R.string.dialog_unlock_subtitle_2) + "..."
        this.isEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    /**
     * Nothing here sets the button back to disabled, so this switch is one-way.
     */
    fun enableButton() {
        this.isEnabled = true
        mRootView.setBackgroundResource(R.drawable.btn_line_pink_circle_normal)
        textTV.setText(R.string.fever_omc_take)
        textTV.setTextColor(Color.parseColor("#C83975"))
    }

    fun setScaleValue(scaleValue: Float) {
        mScaleHelper.setScaleValue(scaleValue)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is held by the scale helper instead of the View, so clicks are reached only
        // through the helper's touch handling.
        mScaleHelper.setClickListener(listener)
    }

}
