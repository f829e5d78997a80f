package com.ts.wordly.util

import android.content.Context
import android.widget.Toast

/**
 * Toasts for FixedToastUtil, which always passes the application context.
 */
object FixedToast {

    fun makeText(context: Context, resId: Int, duration: Int): Toast {
        return Toast.makeText(context, resId, duration)
    }

    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        return Toast.makeText(context, text, duration)
    }
}
