/*
 * Day cell whose look follows a state. setState picks the text colour, and the next draw picks a
 * matching background drawable inset by a small padding. State 1 uses bg_daily_no_pass, 2 uses
 * bg_daily_right plus a check badge in the top-right corner, 3 uses bg_daily_doing, and any other
 * value uses bg_daily_future. A click stores the current time in MMKV and redraws.
 */
package com.prisanex.sexy.cute.girl.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ts.base.util.BitmapUtil;
import com.prisanex.sexy.cute.girl.storage.MmkvHelper;
import com.ixretra.wordaily.word.chanllenge.R;

public class DailyWeekTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Only 1, 2 and 3 have their own look; every other value shares the fallback colour and
     * background.
     */
    private int state = 1;
    private Drawable background;
    private int padding;
    private Bitmap badgeBitmap;
    private Paint paint;

    public DailyWeekTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        padding = (int) context.getResources().getDimension(R.dimen.s3);
        this.setOnClickListener(this);
        setState(1);

    }

    public void setState(int state) {
        this.state = state;
        // The next draw picks the background for the new state.
        background = null;
        switch (state) {
            case 1:
                setTextColor(Color.parseColor("#686868"));
                break;
            case 3:
                setTextColor(Color.WHITE);
                break;
            case 2:
                setTextColor(Color.parseColor("#6BB51C"));
                break;
            default:
                setTextColor(Color.parseColor("#984D1B"));
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Stored under mmkv_last_click_daily_time as milliseconds since the epoch; the click does
        // not change state.
        MmkvHelper.getMmkv().encode("mmkv_last_click_daily_time", System.currentTimeMillis());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is picked and sized on the first draw after each setState, and the bounds
        // keep that draw's size.
        if (background == null) {
            int resId = R.drawable.bg_daily_future;
            switch (state) {
                case 1:
                    resId = R.drawable.bg_daily_no_pass;
                    break;
                case 2:
                    resId = R.drawable.bg_daily_right;
                    break;
                case 3:
                    resId = R.drawable.bg_daily_doing;
                    break;
            }
            background = getResources().getDrawable(resId);
            background.setBounds(new Rect(padding, padding, getWidth() - padding, getHeight() - padding));
        }
        // The background goes under the text drawn by super.onDraw, and the badge goes on top of
        // both.
        background.draw(canvas);
        super.onDraw(canvas);
        if (state == 2) {
            if (badgeBitmap == null) {
                badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_daily_right);
                // Decoded once and kept across state changes, then rescaled through BitmapUtil
                // with two thirds of the decoded width; for example, 60 px becomes 40.
                this.badgeBitmap = BitmapUtil.INSTANCE.createScaledBitmap(this.badgeBitmap, (int) (badgeBitmap.getWidth() / 1.5f));
            }
            // The badge's right edge lines up with the view's, and its top is at 0.
            canvas.drawBitmap(badgeBitmap, getWidth() - badgeBitmap.getWidth(), 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height too, so the height is measured against the same
        // constraint; with an exact width the cell comes out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
