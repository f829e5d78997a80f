/*
 * Shows an anchored adaptive Ad Manager banner inside a caller-supplied ViewGroup, building and
 * loading the ad view only when show(ViewGroup) is called. The view's listener moves the banner
 * into the parent once it loads, and forwards clicks, impressions and load failures to the shared
 * listener; a successful load is not forwarded. onDestroy empties the parent and destroys the
 * view.
 */
package com.dramenix.ads.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdmobBannerAd extends AbsAd {

    private AdManagerAdView mBannerView;
    private ViewGroup mViewParent;

    public AdmobBannerAd(String unitId) {
        super(unitId);
    }

    /**
     * Always true, because nothing is loaded ahead of show(ViewGroup); a caller that checks
     * readiness will always go on to show.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Empty: loading is folded into show(ViewGroup), so a separate request call does nothing for
     * this banner.
     */
    @Override
    public void doRequest() {
    }

    /**
     * Does nothing; only the ViewGroup overload displays this banner.
     */
    @Override
    public void show(Activity activity) {

    }

    @Override
    public void show(ViewGroup viewParent) {
        mViewParent = viewParent;
        if (mViewParent == null) return;
        // The ad view holds the application context, while the adaptive size below is measured
        // with the parent's context. A banner from an earlier call is destroyed first.
        if (null != mBannerView) {
            mBannerView.destroy();
        }
        mBannerView = new AdManagerAdView(mViewParent.getContext().getApplicationContext());
        mBannerView.setAdUnitId(id);
        // The ad width is the screen width passed through AdUtil.px2dip, and the height comes from
        // the adaptive size for the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mViewParent.getContext(), AdUtil.px2dip(mViewParent.getContext(), AdUtil.getScreenWidth(mViewParent.getContext())));
        mBannerView.setAdSizes(adSize);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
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

            // The parent's existing children are cleared before the banner is added, so repeated
            // shows leave one banner; a null parent, as after onDestroy, skips this.
            @Override
            public void onAdLoaded() {
                if (mViewParent == null) {
                    return;
                }
                mViewParent.removeAllViews();
                mViewParent.addView(mBannerView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (null != mAdListener) {
                    mAdListener.onAdLoadFailed();
                }
            }
        });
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
