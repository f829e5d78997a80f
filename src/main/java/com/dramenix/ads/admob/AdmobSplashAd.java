/*
 * Wraps an AdMob app-open ad for splash use: doRequest loads a portrait ad, show presents it on an
 * Activity, and full-screen callbacks forward show, click and close events to the shared listener.
 * Unlike the other full-screen ads here, the load takes DramenixAdSDK's current Activity as its
 * context rather than the Application. After a close or a failed show, the ad is dropped,
 * setAdListener(null) is called and another load starts.
 */
package com.dramenix.ads.admob;

import android.app.Activity;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdmobSplashAd extends AbsAd {

    private AppOpenAd mOpenAd;
    private boolean isLoaded; // 是否已经加载完毕

    public AdmobSplashAd(String unitId) {
        super(unitId);
    }

    @Override
    public boolean isReady() {
        // Both the held ad and the load flag are needed; the ad reference is cleared on show, so
        // readiness is lost after one display.
        return mOpenAd != null && isLoaded;
    }

    @Override
    public void doRequest() {
        if (isRequesting()) return;
        super.doRequest();
        isLoaded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The orientation is fixed to portrait, so the ad is requested for a portrait screen
        // whatever the device's current orientation.
        AppOpenAd.load(DramenixAdSDK.getInstance().getActivity(), id, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        mOpenAd = appOpenAd;
                        mOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                mOpenAd = null;
                                if (null != mAdListener) {
                                    mAdListener.onAdShow();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (null != mAdListener) {
                                    mAdListener.onAdClose();
                                }
                                mOpenAd = null;
                                setAdListener(null);
                                doRequest();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show reuses the dismissal path, so the caller sees
                                // onAdClose and a replacement load begins.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdClicked() {
                                if (null != mAdListener) {
                                    mAdListener.onAdClicked();
                                }
                            }
                        });
                        // Load state is set before onAdLoaded is delivered, so isReady is already
                        // true inside that callback.
                        isLoaded = true;
                        markRequestFinish();
                        if (null != mAdListener) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure clears any held ad and the flag, so isReady stays false until
                        // a later request succeeds.
                        mOpenAd = null;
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
            mOpenAd.show(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOpenAd = null;
    }
}
