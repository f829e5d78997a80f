/*
 * Coin balance pill: a rounded fill and border, a coin icon at the left, an optional plus icon at
 * the right and the value text in the middle. Nothing is drawn until the first animateTo loads the
 * icons. That first call jumps straight to the target, and later calls animate over 700 ms.
 * setCoinCount stores the target and starts the animation, and each animated value goes to
 * MoneyAnimationUpdateListener. setThemeForStore pins the dark palette that animateTo would
 * otherwise replace.
 */
package com.ts.wordly.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.ixretra.wordaily.word.chanllenge.R;
import com.ts.base.util.BitmapUtil;
import com.ts.base.util.DpPxUtil;

public class UserMoneyView extends View {

    private Paint paint;
    /**
     * The value the next animation starts from.
     */
    int currentValue;
    private int fillColor;
    private Bitmap coinBitmap;
    private int strokeWidth;
    private RectF borderRect;
    private RectF bgRect;
    private int strokeColor;
    private Bitmap coinAddBitmap;
    /**
     * The label drawn in the pill; onDraw needs it set once coinBitmap exists.
     */
    String text;
    private boolean showAddIcon = true;
    private ValueAnimator animator;
    /**
     * The count last given to setCoinCount; the shown value animates towards it.
     */
    private int coinCount;
    /**
     * Set by setThemeForStore and never cleared in this class.
     */
    private boolean themeForStore;

    public UserMoneyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DpPxUtil.INSTANCE.dp2px(context, 15f));
        Typeface typeface;
        try {
            typeface = ResourcesCompat.getFont(context, R.font.pacifico_regular);
        } catch (Exception e) {
            // A null typeface makes Paint use the default font.
            typeface = null;
            e.printStackTrace();
        }
        paint.setTypeface(typeface);
        fillColor = Color.parseColor("#FF110D42");
        strokeColor = Color.parseColor("#FF050225");
        paint.setTextAlign(Paint.Align.CENTER);
        strokeWidth = DpPxUtil.INSTANCE.dp2px(context, 1f);
    }

    public void animateTo(int from, int to) {
        // Every call switches to this fill and stroke palette, unless setThemeForStore keeps the
        // constructor's.
        if (!themeForStore) {
            fillColor = Color.parseColor("#99482D0E");
            strokeColor = Color.parseColor("#40000000");
        }
        boolean showAnimation = true;
        if (coinBitmap == null) {
            coinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coin);
            coinBitmap = BitmapUtil.INSTANCE.createScaledBitmap(coinBitmap, DpPxUtil.INSTANCE.dp2px(getContext(), 22f));
            // The icons load on the first call, so the first value appears at once with duration
            // 0.
            showAnimation = false;
        }

        if (coinAddBitmap == null) {
            coinAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coin_add);
            coinAddBitmap = BitmapUtil.INSTANCE.createScaledBitmap(coinAddBitmap, DpPxUtil.INSTANCE.dp2px(getContext(), 20f));
        }
        if (animator != null) {
            // Cancels any running animation so that two animators never feed values at the same
            // time.
            animator.cancel();
        }

        // Runs from the value currently held to the target.
        this.animator = ValueAnimator.ofInt(currentValue, to).setDuration(showAnimation ? 700 : 0);
        animator.addUpdateListener(new MoneyAnimationUpdateListener(this));
        animator.start();
    }

    public int getCoinCount() {
        return coinCount;
    }

    /**
     * Animates the shown value from where it is now to coinCount.
     */
    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
        animateTo(currentValue, coinCount);
    }

    /**
     * The main screen's look: the dark palette set in the constructor, kept by animateTo.
     */
    public void setThemeForStore() {
        themeForStore = true;
        fillColor = Color.parseColor("#FF110D42");
        strokeColor = Color.parseColor("#FF050225");
        invalidate();
    }

    public void setShowAddIcon(boolean showAddIcon) {
        // The pill's rectangles are only rebuilt in onSizeChanged and no redraw is requested, so
        // the icon and text shift on the next draw and the pill resizes on the next size change.
        this.showAddIcon = showAddIcon;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (coinBitmap != null) {
            paint.setColor(fillColor);
            int rx = DpPxUtil.INSTANCE.dp2px(getContext(), 100f);
            // With a height under 200 dp, the 100 dp radius turns both ends into semicircles.
            canvas.drawRoundRect(bgRect, rx, rx, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DpPxUtil.INSTANCE.dp2px(getContext(), 1f));
            paint.setColor(strokeColor);
            canvas.drawRoundRect(borderRect, rx, rx, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            int point = DpPxUtil.INSTANCE.dp2px(getContext(), 3f);
            canvas.drawBitmap(coinBitmap, point, getHeight() / 2 - coinBitmap.getHeight() / 2, paint);
            if (showAddIcon) {
                int x = getWidth() - coinAddBitmap.getWidth();
                int y = (int) ((getHeight() - coinAddBitmap.getHeight()) / 2f);
                canvas.drawBitmap(coinAddBitmap, x, y, paint);
            }
            // The text centre sits 1.5 dp right of the view centre with the plus icon and 10.5 dp
            // right without it; the baseline sits a third of the text size below the middle.
            canvas.drawText(text, getWidth() / 2f + ((showAddIcon ? point : point * 7) / 2f), (getHeight() / 2f) + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With the plus icon, the pill ends 6 dp short of the right edge, so the 20 dp icon
        // overhangs its end.
        int addWidth = showAddIcon ? DpPxUtil.INSTANCE.dp2px(getContext(), 6f) : 0;
        bgRect = new RectF(0, 0, getWidth() - addWidth, getHeight());

        float borderIn = strokeWidth / 2f;
        // Inset by half the stroke so the whole border lies inside the view; a 3 px stroke gives a
        // 1.5 px inset.
        borderRect = new RectF(borderIn, borderIn, getWidth() - borderIn - addWidth, getHeight() - borderIn);
    }
}
