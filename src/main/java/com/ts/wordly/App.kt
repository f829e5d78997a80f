package com.ts.wordly

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.tencent.mmkv.MMKV
import com.ts.base.TsContext
import com.ts.base.util.AppUtil
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.ads.AdsManager
import com.ts.wordly.common.push.LocalPushManager

class App : Application() {

    companion object Instance {
        /**
         * Set at the start of onCreate, null before. The getter keeps another JVM name so that
         * getInstance() below can exist beside it.
         */
        var instance: App? = null
            @JvmName("instanceValue") get
            private set

        /**
         * Started and not yet stopped activities of this process.
         */
        private var startedActivityCount = 0

        @JvmStatic
        fun getInstance(): App? = instance

        /**
         * True while an activity of this process is started. The alarm receiver's own process has
         * none, so there it is always false.
         */
        fun isForeground(): Boolean = startedActivityCount > 0
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        TsContext.context = this

        if (!AppUtil.isMainProcess(this)) {
            // The alarm receiver's process only reads and writes the shared store.
            MMKV.initialize(this)
            return
        }

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        // Opens the store and records this opening, so no reminder is sent today.
        AppSetting.init()
        // Applies the saved choice; saving it again changes nothing.
        AppSetting.setNight(AppSetting.isNight())
        AdsManager.init()
        LocalPushManager.scheduleLocalPush(this)
    }
}
