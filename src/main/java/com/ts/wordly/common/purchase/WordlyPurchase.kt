/*
 * Wraps BillingManager for one-time ("inapp") Play purchases. buyLifeTimeRemoveAds buys the
 * remove_ads product and marks the user VIP on success. buyGoods buys any given product ID and
 * passes the result to handlePurchaseForConsume. syncVIPState derives VIP from the purchases
 * already owned. Success handling runs inside MainHandlerUtil.post, and each callback runs only
 * when isSuccess is true.
 */
package com.ts.wordly.common.purchase

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.ts.base.R
import com.ts.base.util.MainHandlerUtil
import com.ts.billing.BillingManager
import com.ts.wordly.App
import com.ts.wordly.common.AppSetting
import com.ts.wordly.common.model.user.UserProxy
import com.ts.wordly.util.FixedToastUtil

object WordlyPurchase {

    internal val billingMgr = BillingManager()

    fun buyLifeTimeRemoveAds(activity: Activity, callback: Runnable) {
        billingMgr.doBuy(activity, "remove_ads", "inapp", object : BillingManager.PurchaseListener() {
            override fun onBuyComplete(isSuccess: Boolean, purchase: Purchase) {
                MainHandlerUtil.post {
                    // On failure nothing runs: no handling, no VIP mark, no toast and no callback.
                    if (isSuccess) {
                        billingMgr.handlePurchaseForLongTime(purchase)
                        FixedToastUtil.showShort(R.string.common_success)
                        UserProxy.markVip()
                        callback.run()
                    }
                }
            }
        })
    }

    fun buyGoods(activity: Activity, skuId: String, callback: Runnable) {
        // In test mode the callback runs at once and no purchase flow starts.
        if (AppSetting.isTestMode()) {
            callback.run()
            return
        }
        billingMgr.doBuy(activity, skuId, "inapp", object : BillingManager.PurchaseListener() {
            override fun onBuyComplete(isSuccess: Boolean, purchase: Purchase) {
                MainHandlerUtil.post {
                    if (isSuccess) {
                        // 核销
                        billingMgr.handlePurchaseForConsume(purchase)

                        callback.run()
                    }
                }
            }
        })
    }

    fun syncVIPState() {
        billingMgr.doRequestOwnedPurchases(App.getInstance()!!,"inapp",object :BillingManager.PurchaseListener(){
            // A null history leaves VIP state unchanged; finding no remove_ads purchase never
            // clears VIP either, since this only marks.
            override fun onOwnedPurchasesComplete(history: MutableList<Purchase>?) {
                if(history == null) return
                for(purchase in history){
                    if(purchase.products.contains("remove_ads")){
                        UserProxy.markVip()
                        break
                    }
                }
            }
        })
    }
}
