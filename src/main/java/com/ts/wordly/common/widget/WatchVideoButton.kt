package com.ts.wordly.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ixretra.wordaily.word.chanllenge.R

/**
 * A button that offers a rewarded video. Its text is the layout's or the caller's, "Watch video"
 * when neither gives one; the click goes through the press-scale helper.
 */
class WatchVideoButton(context: Context, attrs: AttributeSet) : AnimationScaleTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setScaleValue(0.95f)
        if (text.isNullOrEmpty()) {
            setText(R.string.watch_video)
        }
    }
}
