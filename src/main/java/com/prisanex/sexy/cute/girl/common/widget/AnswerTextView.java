/*
 * Square cell for one answer letter. It can be dimmed to half alpha to show hint text, and pulsed
 * through a TouchScaleHelper set to 1.1 scale. Every instance shares one static cell size, worked
 * out on the first measure.
 */
package com.prisanex.sexy.cute.girl.common.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixretra.wordaily.word.chanllenge.R;
import com.ts.base.util.DevicesUtil;

public class AnswerTextView extends AppCompatTextView {
    /**
     * Shared by all cells; 0 means not computed yet.
     */
    public static int cellSize = 0; //格子的大小;
    private int maxSize;
    private TouchScaleHelper pulser;
    private boolean dimmed;

    public AnswerTextView(@NonNull Context context, int maxSize) {
        super(context);
        this.maxSize = maxSize;
        this.pulser = new TouchScaleHelper(this);
        pulser.setScale(1.1f);
    }

    public void restoreAlpha() {
        if (dimmed) {
            dimmed = false;
            this.setAlpha(1f);
        }
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void showDimmedText(String text) {
        dimmed = true;
        this.setAlpha(0.5f);
        setText(text);
    }

    public void pulse() {
        if (pulser != null) {
            // Clears the pressed state, then sets it again 100 ms later on the UI thread.
            pulser.setPressState(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulser.setPressState(true);
                }
            }, 100);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cellSize == 0) {
            int verticalPadding = (int) getResources().getDimension(R.dimen.s20);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.s40);
            // Screen width minus both paddings, split into five. For example, a 1080 px screen
            // with 60 and 120 px paddings gives 180, which the maxSize of the first cell measured
            // then caps. The measure specs are ignored.
            cellSize = (DevicesUtil.getScreenWidth(getContext()) - verticalPadding - horizontalPadding) / 5;
            if (cellSize > maxSize) {
                cellSize = maxSize;
            }
        }
        setMeasuredDimension(cellSize, cellSize);
    }
}
