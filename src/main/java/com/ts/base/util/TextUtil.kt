/*
 * Formats numbers, millisecond durations and a styled clickable range of text for display.
 */
package com.ts.base.util

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import java.text.DecimalFormat

object TextUtil {
    fun numberToString(num : Int) : String
    {
        // In an English locale, 1234567 becomes "1,234,567".
        return DecimalFormat("#,###").format(num)
    }

    fun formatDuring(mss: Long): String {
        // Hours are taken modulo one day, so whole days are dropped: 90061000 ms (1 day, 1 h, 1
        // min, 1 s) gives "01 : 01 : 01".
        val hours = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        val minutes = mss % (1000 * 60 * 60) / (1000 * 60)
        val seconds = mss % (1000 * 60) / 1000
        return String.format("%02d : %02d : %02d", hours, minutes, seconds)
    }

    /**
     * The underline, the caller's click handler and white text all cover the range from start up
     * to but not including end.
     */
    fun getClickableSpanForHideComplete(str: String?, start : Int, end: Int, callback : ClickableSpan?): SpannableString {
        val spanStr = SpannableString(str)
        spanStr.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(callback, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanStr
    }
}
