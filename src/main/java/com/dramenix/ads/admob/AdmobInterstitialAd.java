/*
 * Wraps an AdMob interstitial: doRequest loads one with the application context, show presents it
 * on an Activity, and full-screen callbacks report show and close events to the shared listener.
 * The loaded ad in mInterstitialAd is paired with isLoaded, and isReady needs both. A dismissal or
 * a failed show drops the ad, calls setAdListener(null) and requests the next one, so a fresh
 * interstitial starts loading right after each use.
 */
package com.dramenix.ads.admob;

import android.app.Activity;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialAd extends AbsAd {

    private InterstitialAd mInterstitialAd;

    private boolean isLoaded; // 是否已经加载完毕

    public AdmobInterstitialAd(String unitId) {
        super(unitId);
    }

    @Override
    public boolean isReady() {
        // Once the ad is shown, mInterstitialAd is nulled while isLoaded stays true until the next
        // doRequest, so readiness drops to false after display.
        return mInterstitialAd != null && isLoaded;
    }

    @Override
    public void doRequest() {
        // Returns at once while isRequesting() reports true; markRequestFinish is called in both
        // load callbacks below.
        if (isRequesting()) return;
        super.doRequest();
        isLoaded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(DramenixAdSDK.getInstance().getApplication(), id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so the same ad cannot be
                                // shown twice.
                                mInterstitialAd = null;
                                if (null != mAdListener) {
                                    mAdListener.onAdShow();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (null != mAdListener) {
                                    mAdListener.onAdClose();
                                }
                                mInterstitialAd = null;
                                setAdListener(null);
                                doRequest();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show is treated as a close: the listener gets onAdClose
                                // and a new load starts.
                                onAdDismissedFullScreenContent();
                            }
                        });
                        isLoaded = true;
                        // isLoaded and the finish mark are set before onAdLoaded is sent, so a
                        // listener that checks isReady inside that callback sees true.
                        markRequestFinish();
                        if (null != mAdListener) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        isLoaded = false;
                        markRequestFinish();
                        if (null != mAdListener) {
                            mAdListener.onAdLoadFailed();
                        }
                    }
                });
    }

    @Override
    public void show(Activity activity) {
        if (isReady() && activity != null) {
            mInterstitialAd.show(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInterstitialAd = null;
    }
}
