package com.ts.wordly.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import com.ts.wordly.common.dialog.VideoUnlockDialog
import com.ts.wordly.common.widget.scale.AnimationScaleTextView
import com.ts.wordly.common.widget.scale.AnimationScaleHelper
import com.ixretra.wordaily.word.chanllenge.R

/**
 * The video button of VideoUnlockDialog. While the video is not loaded it waits, greyed and
 * disabled, so a tap does nothing.
 */
class VideoUnlockButton(context: Context, attrs: AttributeSet) : AnimationScaleTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setScaleValue(AnimationScaleHelper.SCALE_VALUE_BIG_VIEW)
    }

    /**
     * @param type VideoUnlockDialog.TYPE_WATCH_ANSWER or TYPE_GET_GOLD, the reward named on the button
     * @param enable whether the video is loaded
     */
    fun setTypeAndEnable(type: Int, enable: Boolean) {
        isEnabled = enable
        if (enable) {
            setBackgroundResource(R.drawable.bg_submit_enable)
            setText(if (type == VideoUnlockDialog.TYPE_WATCH_ANSWER) R.string.video_unlock_answer else R.string.video_unlock_gold)
            setTextColor(Color.WHITE)
            setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
            setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0)
        } else {
            setBackgroundResource(R.drawable.bg_submit_disable)
            setText(R.string.video_unlock_loading)
            setTextColor(resources.getColor(R.color.game_submit_text_color))
            // Zero radius clears the shadow of the enabled look.
            setShadowLayer(0f, 0f, 0f, Color.BLACK)
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
