package com.ts.wordly.common.widget;

import android.animation.ValueAnimator;

/**
 * Shows each value of UserMoneyView's count animation: the value drawn as text.
 */
class MoneyAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final UserMoneyView view;

    MoneyAnimationUpdateListener(UserMoneyView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // currentValue is where the next animateTo starts.
        view.currentValue = value;
        view.text = String.valueOf(value);
        view.invalidate();
    }
}
