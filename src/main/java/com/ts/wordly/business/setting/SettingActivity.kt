/*
 * Settings screen that shows the app version and rows for the game guide, store rating, dark mode,
 * sound and ad removal, each row wired to a click handler during onCreate. The dark mode and sound
 * rows flip their checkbox and save the new state through AppSetting. The ad-removal row is shown
 * only to non-VIP users and is re-evaluated after a purchase. Three counters shared by the version
 * label and toolbar listeners gate a hidden debug screen, which openDebugActivity checks on every
 * such gesture.
 */
package com.ts.wordly.business.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.ts.base.notchtools.NotchTools
import com.ts.base.ui.BaseActivity
import com.ts.base.util.AppUtil
import com.ts.wordly.business.game.debug.DebugActivity
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.dialog.GameGuideDialog
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.common.purchase.WordlyPurchase
import com.ixretra.wordaily.word.chanllenge.R

class SettingActivity : BaseActivity() {

    /**
     * These counters are plain fields and are not saved, so a recreated activity starts them again
     * at zero.
     */
    private var backLongClickCount = 0
    private var versionClickCount = 0
    private var versionLongClickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        NotchTools.getFullScreenTools().fullScreenUseStatus(this)
        resetPaddingTopForLowHeightDevices(R.id.toolbarRL)
        initToolbar()
        initBaseView()
    }

    private fun initBaseView() {
        val versionTV: TextView = findViewById(R.id.versionTV)
        // Shows the version name and code together, for example "v1.2.0 (12)".
        versionTV.text = "v${AppUtil.getVersionName()} (${AppUtil.getVersionCode()})"
        versionTV.setOnClickListener {
            versionClickCount++
            openDebugActivity()
        }
        versionTV.setOnLongClickListener {
            versionLongClickCount++
            openDebugActivity()
            // Returning false leaves the long press unconsumed, so Android also delivers a click
            // on release and versionClickCount rises as well.
            return@setOnLongClickListener false
        }
        findViewById<View>(R.id.howToPlayRL).setOnClickListener {
            GameGuideDialog.show(this)
        }

        findViewById<View>(R.id.rateUsRL).setOnClickListener {
            AppUtil.jumpToCommonMarket(this)
        }

        val darkModeSwitch: CheckBox = findViewById(R.id.darkModeSwitch)
        darkModeSwitch.isChecked = AppSetting.isNight()
        findViewById<View>(R.id.darkModeRL).setOnClickListener {
            // The whole row takes the tap, and the checkbox is toggled first so that its new state
            // is the one saved and applied.
            darkModeSwitch.isChecked = !darkModeSwitch.isChecked
            AppSetting.setNight(darkModeSwitch.isChecked)
        }

        val soundSwitch: CheckBox = findViewById(R.id.soundSwitch)
        soundSwitch.isChecked = AppSetting.isOpenSound()
        findViewById<View>(R.id.soundRL).setOnClickListener {
            soundSwitch.isChecked = !soundSwitch.isChecked
            // Only persists the flag and changes nothing else directly.
            AppSetting.setOpenSound(soundSwitch.isChecked)
        }

        resetLayout()
    }

    /**
     * Can run repeatedly, because setting the listener again replaces the earlier one and
     * visibility is recomputed from UserProxy.isVip() each time.
     */
    private fun resetLayout() {
        val removeAdBtnRL = findViewById<View>(R.id.removeAdRL)
        val removeAdLine = findViewById<View>(R.id.removeAdLine)
        
        removeAdBtnRL.setOnClickListener {
            val activity = AppUtil.getActivityFromView(it)!!
            WordlyPurchase.buyLifeTimeRemoveAds(activity) {
                // 回调中刷新一下ui
                resetLayout()
            }
        }
        
        if (UserProxy.isVip()) {
            removeAdLine.visibility = View.GONE
            removeAdBtnRL.visibility = View.GONE
        } else {
            removeAdLine.visibility = View.VISIBLE
            removeAdBtnRL.visibility = View.VISIBLE
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbarRL)
        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
        }
        // The whole toolbar reacts to a long press, not just the back button. Returning false lets
        // the same release still reach any click handling.
        toolbar.setOnLongClickListener {
            backLongClickCount++;
            openDebugActivity()
            return@setOnLongClickListener false
        }
    }

    private fun openDebugActivity() {
        // All three thresholds must be met, for example ten version taps plus one version long
        // press plus one toolbar long press, in any order. The gesture that completes the set
        // opens the debug screen. The counters are never cleared, so each later qualifying gesture
        // opens it again.
        if (versionClickCount < 10 || versionLongClickCount < 1 || backLongClickCount < 1) {
            return
        }
        startActivity(Intent(this, DebugActivity::class.java))
    }

    /**
     * The back button calls finish(), so leaving this screen fades out, matching the fade
     * ActivityNavigation uses to open it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
