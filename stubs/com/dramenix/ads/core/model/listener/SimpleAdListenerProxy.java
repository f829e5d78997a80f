/*
 * Stand-in for com.dramenix.ads.core.model.listener.SimpleAdListenerProxy. The ad SDK is not
 * served, so it is not rebuilt here: this listener hands each callback on to the listener it
 * wraps, which may be null.
 */
package com.dramenix.ads.core.model.listener;

public class SimpleAdListenerProxy extends SimpleAdListener {

    private final SimpleAdListener listener;

    public SimpleAdListenerProxy(SimpleAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReward() {
        if (listener != null) {
            listener.onReward();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
