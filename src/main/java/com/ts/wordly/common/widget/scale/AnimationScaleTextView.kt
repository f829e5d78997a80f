/*
 * An open text view that routes all touches to an AnimationScaleHelper for the press-shrink,
 * release-restore animation and click dispatch; subclasses inherit this behaviour.
 */
package com.ts.wordly.common.widget.scale

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

open class AnimationScaleTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private val mScaleHelper: AnimationScaleHelper = AnimationScaleHelper(this)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mScaleHelper.onTouchEvent(event)
    }

    fun setScaleValue(scaleVale: Float) {
        mScaleHelper.setScaleValue(scaleVale)
    }

    /**
     * Super is not called, so the listener fires only from the helper, after a gesture that was
     * not cancelled.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        mScaleHelper.setClickListener(listener)
    }
}
