/*
 * Shows an internal settings screen whose one checkbox switches AppSetting's test mode on and off.
 * onCreate sets the layout first because both setup steps look up views in it.
 */
package com.ts.wordly.business.game.debug

import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.ts.base.ui.BaseActivity
import com.ts.base.util.DevicesUtil
import com.ts.wordly.common.AppSetting
import com.ixretra.wordaily.word.chanllenge.R

class DebugActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        initToolbar()
        initBaseView()
    }

    private fun initBaseView() {
        val useTestServerCB = findViewById<CheckBox>(R.id.useTestServerCB)
        // The box starts from the stored value, and each toggle writes straight back to AppSetting
        // with no confirm step.
        useTestServerCB.isChecked = AppSetting.isTestMode()
        useTestServerCB.setOnCheckedChangeListener { buttonView, isChecked ->
            AppSetting.setTestMode(isChecked)
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        toolbar.title = "内部工具"
        setSupportActionBar(toolbar)
        // The non-null assertions hold because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_toolbar_back)
        DevicesUtil.setStatusBarTextColor(true, window)
    }
}
