package com.ts.wordly.business.splash

import android.content.Intent
import android.os.Bundle

import com.ts.base.ui.BaseActivity
import com.ts.base.util.AppUtil
import com.ts.wordly.business.main.MainActivity
import com.ts.wordly.common.analyze.Analyze
import com.ts.wordly.util.NotificationUtil

/**
 * Launcher screen without a layout: it opens MainActivity, which copies the word database, and
 * closes. Notifications open it too.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher tap while the game's task is already running only brings that task back.
        if (!isTaskRoot && AppUtil.isSplashLaunchFromLogo(intent)) {
            finish()
            return
        }
        // Set by NotificationUtil: which push opened the app.
        intent.getStringExtra(NotificationUtil.PUSH_TYPE)?.let {
            Analyze.sendEvent(it, "click", intent.getStringExtra(NotificationUtil.PUSH_ID) ?: "")
        }
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
