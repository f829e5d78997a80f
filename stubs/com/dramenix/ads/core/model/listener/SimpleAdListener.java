/*
 * Stand-in for com.dramenix.ads.core.model.listener.SimpleAdListener, the ad SDK's listener. The
 * SDK is not served, so it is not rebuilt here: this is only the listener the app overrides, with
 * the callbacks it uses, each doing nothing by default.
 */
package com.dramenix.ads.core.model.listener;

public class SimpleAdListener {

    /** The user earned the reward of a reward-type ad. */
    public void onReward() {
    }

    /** The ad was closed. */
    public void onAdClose() {
    }
}
