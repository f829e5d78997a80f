package com.ts.wordly.util

import android.widget.Toast
import com.ts.wordly.App

/**
 * App.getInstance() must be non-null here, or the !! throws before any toast shows.
 */
object FixedToastUtil {

    /**
     * Show short toast
     *
     * @param resId resId for string
     */
    fun showShort(resId: Int) {
        FixedToast.makeText(App.getInstance()!!, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Show short toast
     *
     * @param text toast str content
     */
    fun showShort(text: String) {
        FixedToast.makeText(App.getInstance()!!, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Show long toast
     *
     * @param resId resId for string
     */
    fun showLong(resId: Int) {
        FixedToast.makeText(App.getInstance()!!, resId, Toast.LENGTH_LONG).show()
    }

}
