package com.dramenix.purchase;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;
import com.android.billingclient.api.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle observer: create() runs on ON_CREATE and destroy() on ON_DESTROY. destroy() uses
 * billingClient, so it needs create() to have run first.
 */
public class BillingClientLifecycle implements LifecycleObserver, n, e_2, s, m {
  /**
   * This list is empty and cannot be changed, so the query built in c() always passes an empty
   * list.
   */
  private static final List<String> subsSkus = Collections.unmodifiableList(
      new ArrayList<String>() {{ }});

  private c_2 billingClient;

  private void processPurchases(List<l> purchases) {
    if (purchases != null) {
      purchases.size();
    }
    // Always ends with a NullPointerException.
    throw null;
  }

  @Override
  public void a(@NonNull g billingResult, @NonNull List<l> list) {
    processPurchases(list);
    throw null;
  }

  @Override
  public void b(g billingResult, List<l> list) {
    if (billingResult == null) {
      Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
      return;
    }

    int responseCode = billingResult.b();
    String debugMessage = billingResult.a();
    String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage);
    if (responseCode == 0) {
      processPurchases(list);
      throw null;
    }
  }

  @Override
  public void d() {

  }

  @Override
  public void c(g billingResult) {
    // The params are built and both calls are made only when b() returns 0. Any other value does
    // nothing.
    if (billingResult.b() == 0) {
      // The billing client is ready. You can query purchases here.
      r.a_2 paramsBuilder = r.c();
      paramsBuilder.c("subs");
      paramsBuilder.b(subsSkus);
      r params = paramsBuilder.a();

      // Query for subscriptions sku details
      billingClient.j(params, this);

      billingClient.d();

      // Retrieves PURCHASE history from the user's Google Play account.
      billingClient.i("subs", BillingClientLifecycle.this);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void create() {
    c_2.a_2 builder = c_2.f(null);
    builder.c(this);
    builder.b();
    billingClient = builder.a();
    // k(this) runs only when d() returns false, and c() in destroy() only when it returns true.
    if (!billingClient.d()) {
      // Start connection to Play Billing
      billingClient.k(this);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void destroy() {
    if (billingClient.d()) {
      billingClient.c();
    }
  }

  public void e(g billingResult, List<q> list) {
    // A null result is logged and dropped before any field is read.
    if (billingResult == null) {
      Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
      return;
    }

    int responseCode = billingResult.b();
    String debugMessage = billingResult.a();
    switch (responseCode) {
      case 0:
        subsSkus.size();
        if (list == null) {
          Collections.emptyMap();
          throw null;
        }

        // Entries are keyed by a(). If two entries share a key, the later one replaces the
        // earlier.
        HashMap<String, q> newSkusDetailList = new HashMap<>();
        for (q skuDetails : list) {
          newSkusDetailList.put(skuDetails.a(), skuDetails);
        }
        throw null;
      // Codes -1 to 6 other than 0 are ignored silently. Only codes outside that range reach
      // Log.wtf.
      case -1:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        break;
      default:
        Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
    }
  }
}
