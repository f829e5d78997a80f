/*
 * Stateless helpers for app-level queries: detecting a launcher intent, reading package version
 * data through TsContext, finding the Activity behind a View, checking that a fragment is alive,
 * working out relative window offsets, sending the user home, detecting the main process and
 * opening the store page. Package info is fetched lazily on the first version query and cached in
 * sPackageInfo. If TsContext.context is unset at that point, the lookup throws, the exception is
 * caught, and callers get an empty name or a version code of 0.
 */
package com.ts.base.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment

import com.ts.base.TsContext

object AppUtil {

    fun isSplashLaunchFromLogo(intent: Intent?): Boolean {
        // A missing intent is treated as a launcher start.
        intent ?: return true
        val action = intent.action
        var category = String()
        intent.categories?.run {
            if (this.size > 0) {
                // Only the first category in the set is compared, so the set's iteration order
                // decides which one.
                category = this.iterator().next()
            }
        }
        return Intent.ACTION_MAIN == action && Intent.CATEGORY_LAUNCHER == category
    }

    private var sPackageInfo: PackageInfo? = null

    fun getVersionName(): String {
        initPackageInfo()
        return if (sPackageInfo == null) "" else sPackageInfo!!.versionName
    }

    fun getVersionCode(): Int {
        initPackageInfo()
        return sPackageInfo?.versionCode ?: 0
    }

    private fun initPackageInfo() {
        // Only a successful lookup is cached; after a failure sPackageInfo stays null, so the next
        // call tries again.
        if (sPackageInfo != null) {
            return
        }
        try {
            val packageManager = TsContext.context!!.packageManager
            sPackageInfo = packageManager.getPackageInfo(TsContext.context!!.packageName, 0)
        } catch (e: Exception) {
            sPackageInfo = null
        }
    }

    fun getActivityFromView(v: View): Activity? {
        // Checks the view's context, then one wrapped base context; an Activity nested deeper than
        // that yields null.
        return when {
            v.context is Activity -> v.context as Activity
            (v.context as ContextWrapper).baseContext is Activity -> (v.context as ContextWrapper).baseContext as Activity
            else -> null
        }
    }

    fun fragmentIsAlive(fragment: Fragment?): Boolean {
        // A fragment that is null, detached or without a host activity counts as not alive.
        return !(fragment == null || fragment.isDetached || fragment.activity == null)
    }

    fun getPositionOffsetInWindow(srcView: View, destView: View): IntArray {
        val srcLoc = intArrayOf(0, 0)
        val destLoc = intArrayOf(0, 0)
        srcView.getLocationInWindow(srcLoc)
        destView.getLocationInWindow(destLoc)
        // Gives src's position relative to dest: src at (300, 500) and dest at (100, 200) give
        // (200, 300).
        return intArrayOf(srcLoc[0] - destLoc[0], srcLoc[1] - destLoc[1])
    }

    fun gotoHome(activity: Activity) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // NEW_TASK starts the home screen as its own task instead of within the caller's task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    fun isMainProcess(application: Application?): Boolean {
        if (application == null) {
            return false
        }
        //获取当前运行的进程id
        val pid = android.os.Process.myPid()
        //获取进程的管理者
        val activityManager = application
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //获取正在运行的进程集合
        val runningAppProcesses = activityManager.runningAppProcesses
        // Stays empty when no running process matches this pid, so the method then returns false.
        var mainProcessName = ""
        for (appProcess in runningAppProcesses) {
            if (appProcess.pid == pid) {
                mainProcessName = appProcess.processName
                break
            }
        }
        // Only a process whose name exactly equals the package name counts as the main process.
        return mainProcessName == application.packageName
    }

    /**
     * 跳转到应用商店
     *
     * @return 是否跳转成功
     */
    fun jumpToCommonMarket(context: Context): Boolean {
        val uri = Uri.parse("market://details?id=${context.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Limits the intent to the Play Store app; if it cannot be started, the exception is
        // caught and false is returned.
        intent.setPackage("com.android.vending")
        try {
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
