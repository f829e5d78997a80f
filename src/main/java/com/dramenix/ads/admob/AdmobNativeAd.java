/*
 * Preloads a medium-rectangle Ad Manager ad view in doRequest and attaches it to a ViewGroup in
 * show once it has loaded. The load listener records the outcome in isLoaded, notifies the shared
 * listener and then calls setAdListener(null); show swaps in a second view listener that forwards
 * clicks and impressions. onDestroy detaches the view from the parent and destroys it.
 */
package com.dramenix.ads.admob;

import android.view.ViewGroup;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdmobNativeAd extends AbsAd {

    private AdManagerAdView mBannerView;
    private ViewGroup mViewParent;

    private boolean isLoaded; // 是否已经加载完毕

    public AdmobNativeAd(String unitId) {
        super(unitId);
    }

    @Override
    public void doRequest() {
        if (isRequesting()) return;
        super.doRequest();
        isLoaded = false;

        // Each request builds a new view, and it replaces any loaded one held in mBannerView,
        // which is destroyed first.
        if (null != mBannerView) {
            mBannerView.destroy();
        }
        mBannerView = new AdManagerAdView(DramenixAdSDK.getInstance().getApplication());
        mBannerView.setAdUnitId(id);
        // AdSize.MEDIUM_RECTANGLE is the fixed 300x250 dp size, unlike the adaptive width used by
        // the banner class.
        mBannerView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
                markRequestFinish();
                if (null != mAdListener) {
                    mAdListener.onAdLoaded();
                }
                setAdListener(null);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdLog.sysOut(loadAdError.toString());
                isLoaded = false;
                markRequestFinish();
                if (null != mAdListener) {
                    mAdListener.onAdLoadFailed();
                }
                setAdListener(null);
            }
        });
    }

    @Override
    public boolean isReady() {
        // Needs both a view and a completed load; a failed load leaves the view in place but
        // isLoaded false.
        return mBannerView != null && isLoaded;
    }

    @Override
    public void show(ViewGroup viewParent) {
        mViewParent = viewParent;
        if (mViewParent == null) return;
        // Nothing is attached until a load has succeeded, but the parent is already stored, so
        // onDestroy can still empty it.
        if (!isReady()) return;
        // Replaces the load listener set in doRequest, so from here on the view reports only
        // clicks and impressions.
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (null != mAdListener) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                if (null != mAdListener) {
                    mAdListener.onAdShow();
                }
            }
        });
        // Existing children are removed first so the parent holds only this ad view.
        mViewParent.removeAllViews();
        mViewParent.addView(mBannerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewParent != null) {
            mViewParent.removeAllViews();
            mViewParent = null;
        }
        if (null != mBannerView) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }
}
