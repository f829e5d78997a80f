/*
 * Delete key image sized from the screen width to match the letter keys. Each key gets one tenth
 * of the usable width, cached in a static field on the first measure.
 */
package com.ts.wordly.business.game.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixretra.wordaily.word.chanllenge.R;
import com.ts.base.util.DevicesUtil;

public class KeyboardDelImageView extends AppCompatImageView {
    protected static int keySize = 0;

    public KeyboardDelImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keySize == 0) {
            int horizontalPadding = (int) getResources().getDimension(R.dimen.s14);
            int keyMargins = (int) getResources().getDimension(R.dimen.s40);
            // This is its own static field, separate from KeyboardTextView's, but computed with
            // the same formula.
            keySize = (DevicesUtil.getScreenWidth(getContext()) - horizontalPadding - keyMargins) / 10;
        }
        // The key is 1.4 keys wide and 1.3 keys tall, so a keySize of 100 gives 140 by 130 px; the
        // measure specs are ignored.
        setMeasuredDimension((int) (keySize * 1.4f), (int) (keySize / 2f * 2.6));
    }

    public KeyboardDelImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
