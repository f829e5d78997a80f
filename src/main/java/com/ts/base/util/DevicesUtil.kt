/*
 * Reads screen sizes and sets system UI flags on a window's decor view. getScreenWidth and
 * getScreenHeight give the app window's metrics, and getRealHeight gives the whole display.
 * isLowHeightDevice compares the display height with the window width. The flag setters OR bits in
 * or mask them out, so other flags stay.
 */
package com.ts.base.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object DevicesUtil {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The whole display's height, system bars included.
     */
    fun getRealHeight(context: Context): Int {
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(point)
        return point.y
    }

    /**
     * A screen no taller than 16:9, where the layouts drop their status-bar gap.
     */
    fun isLowHeightDevice(context: Context): Boolean {
        // For example, width 1080 gives a limit of 1944, so a 1920-tall display is low and a
        // 2340-tall one is not.
        return getRealHeight(context) < getScreenWidth(context) * 1.8f
    }

    fun hideNavigationBar(window: Window?) {
        // A null window changes nothing.
        window ?: return
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                // With immersive sticky, a swipe shows the bar only briefly before it hides again.
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Dark status bar icons for a light background, light ones otherwise.
     */
    fun setStatusBarTextColor(dark: Boolean, window: Window) {
        // The light status bar flag exists only from API 23, so older versions keep their icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (dark) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only that bit.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
