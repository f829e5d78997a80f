/*
 * Plugs AdMob into the ad SDK: init starts the Mobile Ads SDK, and createAbsAd maps a placement's
 * ad type to the matching Admob ad class for units whose platform string is "admob". Any other
 * platform, an unrecognised type or a thrown error yields null instead of an ad.
 */
package com.dramenix.ads.admob;

import android.app.Application;

import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdPlatformParams;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;
import com.dramenix.ads.core.util.AdLog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdmobPlatform implements AbsSDKManager {

    private Application mApp;

    @Override
    public void init(Application application, AdPlatformParams adPlatformParams) {
        mApp = application;
        // Initialization runs asynchronously and its completion callback only logs, so ads may be
        // created before it finishes.
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLog.sysOut("admob 初始化完毕");
            }
        });
    }

    @Override
    public AbsAd createAbsAd(AdPlacement adPlacement, AdUnit unit) {
        try {
            // 只处理本平台的广告单元
            if (!getPlatform().equals(unit.getPlatform())) {
                return null;
            }
            // Type strings are matched exactly and case-sensitively; for example "Banner" falls to
            // default and returns null.
            switch (adPlacement.getAdType()) {
                case "splash":
                    return new AdmobSplashAd(unit.getId());
                case "banner":
                    return new AdmobBannerAd(unit.getId());
                case "interstitial":
                    return new AdmobInterstitialAd(unit.getId());
                case "reward":
                    return new AdmobRewardVideo(unit.getId());
                case "native":
                    return new AdmobNativeAd(unit.getId());
                default:
                    return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPlatform() {
        return "admob";
    }
}
