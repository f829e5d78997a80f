/*
 * Wraps an AdMob rewarded ad: doRequest loads it with the application context, and show presents
 * it and records through OnUserEarnedRewardListener whether the user earned the reward. On
 * dismissal the listener gets onAdClose and then, only if the reward was earned, onReward; the
 * flag is then cleared, setAdListener(null) is called and a new ad is requested. A failed show
 * takes the same path, and because isRewarded is false then, only onAdClose is sent.
 */
package com.dramenix.ads.admob;

import android.app.Activity;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardVideo extends AbsAd {

    private RewardedAd mRewardedAd;
    private boolean isLoaded; // 是否已经加载完毕
    /**
     * Set by the reward callback during display and read at dismissal; reset in doRequest and
     * after each dismissal so a reward cannot carry over to the next ad.
     */
    private boolean isRewarded;

    public AdmobRewardVideo(String unitId) {
        super(unitId);
    }

    @Override
    public boolean isReady() {
        return mRewardedAd != null && isLoaded;
    }

    @Override
    public void doRequest() {
        if (isRequesting()) return;
        super.doRequest();
        isLoaded = false;
        isRewarded = false;
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(DramenixAdSDK.getInstance().getApplication(), id, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropped once the ad is on screen, so a second show call does
                                // nothing and isReady turns false.
                                mRewardedAd = null;
                                if (null != mAdListener) {
                                    mAdListener.onAdShow();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (null != mAdListener) {
                                    mAdListener.onAdClose();
                                }
                                if (null != mAdListener && isRewarded) {
                                    mAdListener.onReward();// 这个回调要在onClose之后
                                }
                                isRewarded = false;
                                // The ad is released before the reload, so isReady stays false
                                // until the new load succeeds.
                                mRewardedAd = null;
                                setAdListener(null);
                                doRequest();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                        isLoaded = true;
                        markRequestFinish();
                        if (null != mAdListener) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoaded = false;
                        markRequestFinish();
                        if (null != mAdListener) {
                            mAdListener.onAdLoadFailed();
                        }
                        // Unlike the other failure paths, the ad reference is cleared after the
                        // listener is notified; isReady is already false through isLoaded.
                        mRewardedAd = null;
                    }
                });
    }

    @Override
    public void show(Activity activity) {
        if (isReady() && activity != null) {
            // The reward listener only sets the flag; the onReward call itself waits for the close
            // callback.
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    isRewarded = true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardedAd = null;
    }
}
