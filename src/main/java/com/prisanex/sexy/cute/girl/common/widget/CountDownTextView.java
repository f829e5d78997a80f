/*
 * Button-styled countdown that draws the time left until endTime as hours, minutes and seconds at
 * its centre. It redraws once a second until the end passes, then draws zeros and runs the finish
 * callback. onMeasure must run before onDraw, because it fills textBounds and sets centred text
 * alignment.
 */
package com.prisanex.sexy.cute.girl.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CountDownTextView extends AppCompatButton {

    private long endTime; //倒计时目标时间;
    private Runnable onFinish;
    private Rect textBounds;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnFinishListener(Runnable runnable) {
        this.onFinish = runnable;
    }

    public void setEndTime(long end) {
        this.endTime = end;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long time = endTime - System.currentTimeMillis();
        if (time >= 0) {
            // Days are dropped: 90,061,000 ms left (1 day 1 h 1 min 1 s) shows 01 : 01 : 01.
            long hour = (time % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            long minute = (time % (60 * 60 * 1000)) / (60 * 1000);
            long second = (time % (60 * 1000)) / (1000);
            String str = String.format("%02d : %02d : %02d", hour, minute, second);
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            // Moves the baseline down by half the sample text height, so the digits sit vertically
            // centred.
            y = textBounds.height() / 2f + y;
            canvas.drawText(str, x, y, getPaint());
            this.postInvalidateDelayed(1000);
        } else {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            y = textBounds.height() / 2f + y;
            canvas.drawText("00:00:00", x, y, getPaint());
            // Runs on each draw after the end time; no further redraw is scheduled from here.
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textBounds = new Rect();
        getPaint().setTextAlign(Paint.Align.CENTER);
        getPaint().getTextBounds("10:10:10", 0, 8, textBounds);
    }
}
