package com.prisanex.sexy.cute.girl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.prisanex.sexy.cute.girl.utils.ui.ScreenUtils;
import com.ixretra.wordaily.word.chanllenge.R;

public class KeyboardTextView extends AppCompatButton {
    protected static int keySize = 0;

    private TouchScaleHelper touchHelper;

    public KeyboardTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchHelper = new TouchScaleHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keySize == 0) {
            int horizontalPadding = (int) getResources().getDimension(R.dimen.s14);
            int verticalPadding = (int) getResources().getDimension(R.dimen.s40);
            keySize = (ScreenUtils.getScreenWidth(getContext()) - horizontalPadding - verticalPadding) / 10;
        }
        // Height is keySize * 1.3. For example, keySize 100 gives 100 x 130.
        setMeasuredDimension(keySize, (int) (keySize / 2f * 2.6));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.handleTouch(event);
        // Every touch is consumed here; TouchScaleHelper decides when a click fires.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The listener goes to TouchScaleHelper, and super.setOnClickListener is never called, so
        // View's own click path stays empty.
        touchHelper.setOnClickListener(l);
    }
}
