/*
 * A text view that acts as a submit button, whose look, label and clickability follow its state
 * value. Assigning state applies the matching background, text, shadow, colour and enabled flag
 * together.
 */
package com.ts.wordly.business.game.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixretra.wordaily.word.chanllenge.R

class SubmitButton(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs){
    companion object {
        const val STATE_ENABLE = 1001
        const val STATE_DISABLE = 1002
        const val STATE_ERROR = 1003
    }

    /**
     * Values other than the three constants are stored but change nothing on screen; the error
     * state stays enabled while showing the not-in-dictionary label.
     */
    var state = STATE_DISABLE
        set(value){
            field = value
            when(value) {
                STATE_ENABLE -> {
                    setBackgroundResource(R.drawable.bg_submit_enable)
                    setText(R.string.common_submit)
                    setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                    setTextColor(Color.WHITE)
                    setEnabled(true)
                }
                STATE_DISABLE -> {
                    setBackgroundResource(R.drawable.bg_submit_disable)
                    setText(R.string.common_submit)
                    setShadowLayer(0f, 0f, 0f, Color.BLACK)
                    setTextColor(resources.getColor(R.color.game_submit_text_color))
                    setEnabled(false)
                }
                STATE_ERROR -> {
                    setBackgroundResource(R.drawable.bg_submit_error)
                    setText(R.string.game_submit_not_in_dic)
                    setShadowLayer(2f, 1f, 1f, Color.parseColor("#40000000"))
                    setTextColor(Color.WHITE)
                    setEnabled(true)
                }
            }
        }

    init {
        // A property initializer skips the setter, so this assignment is what applies the disabled
        // look at construction.
        state = STATE_DISABLE
    }
}
