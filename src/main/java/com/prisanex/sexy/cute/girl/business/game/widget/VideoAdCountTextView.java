/*
 * Draws a video icon with a two-tone circular badge at the top-right that holds the remaining
 * count. The count is 3 until setRemainingCount changes it. onMeasure fills textBounds, which
 * onDraw uses to center the number in the badge.
 */
package com.prisanex.sexy.cute.girl.business.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ts.base.util.BitmapUtil;
import com.ts.base.util.DpPxUtil;
import com.ixretra.wordaily.word.chanllenge.R;

public class VideoAdCountTextView extends AppCompatTextView {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect textBounds;
  private Bitmap iconBitmap;
  private int remainingCount;
  private int badgeRadius;
  private int padding;

  public VideoAdCountTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    remainingCount = 3;
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(DpPxUtil.INSTANCE.dp2px(context, 13));
    padding = (int) context.getResources().getDimension(R.dimen.s2);
    badgeRadius = DpPxUtil.INSTANCE.dp2px(context, 8);
  }

  public void setRemainingCount(int remainingCount) {
    this.remainingCount = remainingCount;
    // invalidate must be called on the UI thread.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (iconBitmap == null) {
      Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.ic_watch_video);
      // Scaled once, from the width at the first draw, and reused afterwards.
      iconBitmap = BitmapUtil.INSTANCE.createScaledBitmap(source, getWidth() - padding * 2);
    }
    canvas.drawBitmap(iconBitmap, padding, padding, paint);

    int width = getWidth();

    int top = badgeRadius + 3;
    paint.setColor(Color.parseColor("#B6764B"));
    // The outer circle, of radius badgeRadius + 3, touches the top and right edges. The inner
    // circle leaves a 3 px darker ring. With badgeRadius 24 and width 120, both circles are
    // centered at (93, 27).
    canvas.drawCircle(width - badgeRadius - 3, top, badgeRadius + 3, paint);
    paint.setColor(Color.parseColor("#C8906B"));
    canvas.drawCircle(width - badgeRadius - 3, top, badgeRadius, paint);

    paint.setColor(Color.WHITE);
    // textBounds.height() / 2 uses integer division. Adding it to the center lowers the baseline
    // by half the sample text height, so the digits sit roughly centered in the badge.
    canvas.drawText(String.valueOf(remainingCount), width - badgeRadius - 3, top + textBounds.height() / 2, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    textBounds = new Rect();
    // The height comes from a fixed sample at 13 dp, so it is the same for any count.
    paint.getTextBounds("10:10:10", 0, 8, textBounds);
  }
}
