/*
 * Stand-in for com.ts.billing.BillingManager. A billing service is not rebuilt here, so this one
 * answers unpaid: every buy fails and nothing is owned. The listener of the last call is kept, so
 * that test code can reach it.
 */
package com.ts.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private PurchaseListener listener;

    /**
     * Answers at once that the buy of productId failed. The purchase handed over holds no product
     * rather than being null, since the app's listeners declare it non-null.
     */
    public void doBuy(Activity activity, String productId, String productType, PurchaseListener listener) {
        this.listener = listener;
        listener.onBuyComplete(false, new Purchase(new ArrayList<String>()));
    }

    /** Answers at once that nothing is owned: an empty list. */
    public void doRequestOwnedPurchases(Context context, String productType, PurchaseListener listener) {
        this.listener = listener;
        listener.onOwnedPurchasesComplete(new ArrayList<Purchase>());
    }

    /** Would acknowledge a purchase that stays owned; there is no service to tell. */
    public void handlePurchaseForLongTime(Purchase purchase) {
    }

    /** Would consume a purchase so that it can be bought again; there is no service to tell. */
    public void handlePurchaseForConsume(Purchase purchase) {
    }

    /** The listener of the last doBuy or doRequestOwnedPurchases. */
    public PurchaseListener getListener() {
        return listener;
    }

    /** Answers of the billing calls; each does nothing unless overridden. */
    public abstract static class PurchaseListener {

        /** When isSuccess is false, purchase holds no product. */
        public void onBuyComplete(boolean isSuccess, Purchase purchase) {
        }

        public void onOwnedPurchasesComplete(List<Purchase> list) {
        }
    }
}
