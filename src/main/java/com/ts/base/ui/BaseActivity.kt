package com.ts.base.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ts.base.util.DevicesUtil

open class BaseActivity : AppCompatActivity() {

    /**
     * A low-height device has no room for the status-bar gap, so that view's top padding goes.
     */
    fun resetPaddingTopForLowHeightDevices(viewId: Int) {
        if (DevicesUtil.isLowHeightDevice(this)) {
            val view = findViewById<View>(viewId)
            view.setPadding(view.paddingLeft, 0, view.paddingRight, view.paddingBottom)
        }
    }
}
