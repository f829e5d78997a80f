/*
 * Sends every touch event and the click listener of this RelativeLayout to an AnimationScaleHelper
 * set up with SCALE_VALUE_BIG_VIEW, so the helper decides when a click fires.
 */
package com.ts.wordly.business.main.store

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.ts.wordly.common.widget.scale.AnimationScaleHelper

class StoreItemScaleView(context: Context, attrs: AttributeSet) : RelativeLayout(
    context, attrs
) {

    private val mScaleHelper: AnimationScaleHelper

    init {
        mScaleHelper = AnimationScaleHelper(this)
        mScaleHelper.setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    fun setScaleValue(scaleValue: Float) {
        mScaleHelper.setScaleValue(scaleValue)
    }

    /**
     * Does not call super, so View's own click listener stays unset, and clicks run only when the
     * helper invokes the listener.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        mScaleHelper.setClickListener(listener)
    }
}
