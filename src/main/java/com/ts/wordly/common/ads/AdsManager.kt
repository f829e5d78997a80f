/*
 * Wraps the ad SDK singleton. init reads config.json from assets and initializes the SDK,
 * setMainActivity binds the activity and preloads the three supported positions, and the show
 * methods request ads by position name. Interstitials are throttled through lastInterShowTime,
 * which is set when an interstitial closes, and they are skipped entirely for VIP users.
 */
package com.ts.wordly.common.ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

import com.dramenix.ads.core.DramenixAdSDK
import com.dramenix.ads.core.model.listener.SimpleAdListener
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy
import com.ts.base.util.AssetsUtil
import com.ts.wordly.App
import com.ts.wordly.common.model.user.UserProxy

object AdsManager {

    const val POSITION_VIDEO = "rewardVideo"
    const val POSITION_BANNER = "editBanner"
    const val POSITION_INTER = "inter"

    /**
     * Epoch milliseconds of the last interstitial close; starting at 0 lets the first interstitial
     * pass the gap check.
     */
    private var lastInterShowTime = 0L

    private val supportedPositions = arrayOf(
        POSITION_VIDEO,
        POSITION_BANNER,
        POSITION_INTER
    )

    fun init() {
        // Both !! calls throw if the app instance or the config.json content is null.
        val app: Application = App.getInstance()!!
        val adConfig = AssetsUtil.getContentByPath(app, "config.json")!!
        DramenixAdSDK
            .getInstance()
            .init(
                app,
                "gp",
                false,
                adConfig
            )
    }

    fun setMainActivity(activity: Activity) {
        DramenixAdSDK.getInstance().setActivity(activity)
        for (position in supportedPositions) {
            DramenixAdSDK.getInstance().preload(position)
        }
    }

    fun showInterstitial(activity: Activity, position: String, callback: SimpleAdListener? = null): Boolean {
        // With the 30,000 ms gap, a close at t=100,000 blocks requests until t=130,000; a blocked
        // call returns false without contacting the SDK.
        if (System.currentTimeMillis() - lastInterShowTime < getInterGapTime()) {
            return false
        }
        if (UserProxy.isVip()) {
            return false
        }
        return DramenixAdSDK
            .getInstance()
            .showOrRequest(
                position,
                activity,
                object : SimpleAdListenerProxy(callback) {
                    // Record the close time before passing the event on to the caller's listener.
                    override fun onAdClose() {
                        updateLastInterShowTime()
                        super.onAdClose()
                    }
                }
            )
    }

    fun updateLastInterShowTime() {
        lastInterShowTime = System.currentTimeMillis()
    }

    fun showRewardVideo(activity: Activity, position: String, callback: SimpleAdListener? = null): Boolean {
        return DramenixAdSDK
            .getInstance()
            .showOrRequest(
                position,
                activity,
                callback
            )

    }

    fun showBanner(position: String, parent: ViewGroup) {
        DramenixAdSDK
            .getInstance()
            .showOrRequest(
                position,
                parent,
                null
            )
    }

    fun isLoaded(position: String): Boolean {
        // Any exception from the SDK is printed and reported as not loaded.
        return try {
            DramenixAdSDK.getInstance().isLoaded(position)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun getInterGapTime(): Int {
        return 30 * 1000
    }

}
