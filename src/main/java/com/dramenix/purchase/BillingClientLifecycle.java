package com.dramenix.purchase;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle observer: create() runs on ON_CREATE and destroy() on ON_DESTROY. destroy() uses
 * billingClient, so it needs create() to have run first.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener {
  /**
   * This list is empty and cannot be changed, so the query built in onBillingSetupFinished() always passes an empty
   * list.
   */
  private static final List<String> subsSkus = Collections.unmodifiableList(
      new ArrayList<String>() {{ }});

  private BillingClient billingClient;

  private void processPurchases(List<Purchase> purchases) {
    if (purchases != null) {
      purchases.size();
    }
    // Always ends with a NullPointerException.
    throw null;
  }

  @Override
  public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
    processPurchases(list);
    throw null;
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    if (billingResult == null) {
      Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
      return;
    }

    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage);
    if (responseCode == BillingClient.BillingResponseCode.OK) {
      processPurchases(list);
      throw null;
    }
  }

  @Override
  public void onBillingServiceDisconnected() {

  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // The params are built and both calls are made only when the response code is OK. Any other value does
    // nothing.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      // The billing client is ready. You can query purchases here.
      SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
      paramsBuilder.setType(BillingClient.SkuType.SUBS);
      paramsBuilder.setSkusList(subsSkus);
      SkuDetailsParams params = paramsBuilder.build();

      // Query for subscriptions sku details
      billingClient.querySkuDetailsAsync(params, this);

      billingClient.isReady();

      // Retrieves PURCHASE history from the user's Google Play account.
      billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, BillingClientLifecycle.this);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void create() {
    BillingClient.Builder builder = BillingClient.newBuilder(null);
    builder.setListener(this);
    builder.enablePendingPurchases();
    billingClient = builder.build();
    // startConnection runs only when isReady() returns false, and endConnection() in destroy()
    // only when it returns true.
    if (!billingClient.isReady()) {
      // Start connection to Play Billing
      billingClient.startConnection(this);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void destroy() {
    if (billingClient.isReady()) {
      billingClient.endConnection();
    }
  }

  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
    // A null result is logged and dropped before any field is read.
    if (billingResult == null) {
      Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
      return;
    }

    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        subsSkus.size();
        if (list == null) {
          Collections.emptyMap();
          throw null;
        }

        // Entries are keyed by getSku(). If two entries share a key, the later one replaces the
        // earlier.
        HashMap<String, SkuDetails> newSkusDetailList = new HashMap<>();
        for (SkuDetails skuDetails : list) {
          newSkusDetailList.put(skuDetails.getSku(), skuDetails);
        }
        throw null;
      // The other known codes are ignored silently. Only unknown codes reach Log.wtf.
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingClient.BillingResponseCode.USER_CANCELED:
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
      case BillingClient.BillingResponseCode.ERROR:
        break;
      default:
        Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
    }
  }
}
