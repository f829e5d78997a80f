package com.ts.wordly.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ixretra.wordaily.word.chanllenge.R

/**
 * A button that offers a rewarded video. Its text is the layout's or the caller's, "Watch video"
 * when neither gives one; the click goes through the press-scale helper.
 */
class WatchVideoButton(context: Context, attrs: AttributeSet) : AnimationScaleTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
        if (text.isNullOrEmpty()) {
            setText(R.string.watch_video)
        }
    }
}
