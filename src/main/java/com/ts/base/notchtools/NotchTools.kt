/*
 * Lays an activity's window out edge to edge, under a transparent status bar and into the display
 * cutout. getFullScreenTools returns the same object, so callers can chain fullScreenUseStatus
 * onto it.
 */
package com.ts.base.notchtools

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object NotchTools {

    fun getFullScreenTools(): NotchTools = this

    /**
     * Lays the screen out full-screen behind a transparent status bar, into the display cutout.
     */
    fun fullScreenUseStatus(activity: Activity) {
        val window = activity.window
        // layoutInDisplayCutoutMode exists only from API 28. The attributes are assigned back so
        // that the window applies the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        // Without this flag the window does not draw statusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // ORing keeps the flags already set on the decor view.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
