/*
 * Letter key button sized from the screen width, with its touches and click listener handed to
 * AnimationScaleHelper.
 */
package com.ts.wordly.business.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.ixretra.wordaily.word.chanllenge.R;
import com.ts.base.util.DevicesUtil;
import com.ts.wordly.common.widget.scale.AnimationScaleHelper;

public class KeyboardTextView extends AppCompatButton {
    /**
     * Shared by every letter key; 0 means not computed yet. It is separate from the delete key's
     * field of the same name.
     */
    protected static int keySize = 0;

    private AnimationScaleHelper touchHelper;

    public KeyboardTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchHelper = new AnimationScaleHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keySize == 0) {
            int horizontalPadding = (int) getResources().getDimension(R.dimen.s14);
            int keyMargins = (int) getResources().getDimension(R.dimen.s40);
            // Screen width minus the s14 and s40 dimensions, split ten ways; computed on the first
            // measure and reused after that.
            keySize = (DevicesUtil.getScreenWidth(getContext()) - horizontalPadding - keyMargins) / 10;
        }
        // The key is keySize wide and 1.3 keySize tall, e.g. 100 by 130 px, whatever the parent
        // asks for.
        setMeasuredDimension(keySize, (int) (keySize / 2f * 2.6));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.onTouchEvent(event);
        // Every touch is consumed here; AnimationScaleHelper decides when a click fires.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The listener goes to AnimationScaleHelper, and super.setOnClickListener is never called,
        // so View's own click path stays empty.
        touchHelper.setClickListener(l);
    }
}
