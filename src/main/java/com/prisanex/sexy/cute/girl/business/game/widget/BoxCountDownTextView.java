/*
 * Draws a coin image filling the view, minus padding. While a deadline on the server clock still
 * lies ahead, it also draws a dark band along the bottom with an HH:MM:SS countdown, and the view
 * redraws itself once a second. Once the deadline passes, it shows a red dot at the top-right
 * instead. setEndTime sets the deadline, onMeasure supplies the text bounds used to place the
 * countdown, and onDraw does the rest.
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

import androidx.appcompat.widget.AppCompatTextView;

import com.ts.base.util.BitmapUtil;
import com.ts.base.util.DpPxUtil;
import com.prisanex.sexy.cute.girl.data.time.ServerClock;
import com.ixretra.wordaily.word.chanllenge.R;

import java.util.concurrent.TimeUnit;

public class BoxCountDownTextView extends AppCompatTextView {

  private Bitmap coinBitmap;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int backgroundColor = Color.parseColor("#80000000");
  private int padding;
  private Rect textBounds;
  /**
   * Deadline in the same millisecond time base as ServerClock.currentTimeMillis(). It stays zero
   * until setEndTime is called, which gives the expired red-dot look for any positive server time.
   */
  private long endTime;

  public BoxCountDownTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextSize(DpPxUtil.INSTANCE.dp2px(context, 7));
    paint.setTextAlign(Paint.Align.CENTER);
    padding = DpPxUtil.INSTANCE.dp2px(getContext(), 2);
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
    // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (coinBitmap == null) {
      Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coin);
      // Scaled once, from the size at the first draw, and reused on every later draw.
      coinBitmap = BitmapUtil.INSTANCE.createScaledBitmap(source, getWidth() - padding * 2, getHeight() - padding * 2, true);
    }
    canvas.drawBitmap(coinBitmap, padding, padding, paint);
    super.onDraw(canvas);
    long left = endTime - ServerClock.getInstance().currentTimeMillis();
    if (left >= 0) {
      paint.setColor(backgroundColor);
      int top = (int) (getHeight() - getHeight() / 3f);
      int bottom = getHeight();
      canvas.drawRoundRect(0, top, getWidth(), bottom, 10, 10, paint);
      paint.setColor(Color.WHITE);
      // Hours are taken modulo one day, so whole days drop out. For example, 90,061,000 ms left (1
      // day, 1 h, 1 min, 1 s) shows as 01:01:01.
      long hour = left % TimeUnit.DAYS.toMillis(1) / TimeUnit.HOURS.toMillis(1);
      long minute = (left % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1);
      long second = (left % TimeUnit.MINUTES.toMillis(1)) / TimeUnit.SECONDS.toMillis(1);
      String text = String.format("%02d:%02d:%02d", hour, minute, second);
      canvas.drawText(text, getWidth() / 2f, getHeight() - textBounds.height() / 1.5f, paint);
      // The redraw is rescheduled only while time remains, so the tick stops by itself after the
      // first draw past the deadline. A value of exactly 0 still shows 00:00:00 and schedules one
      // more draw.
      postInvalidateDelayed(1000);
    } else {
      float radius = getHeight() / 7f;
      paint.setColor(Color.RED);
      canvas.drawCircle(getWidth() - radius, radius, radius, paint);
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    textBounds = new Rect();
    // A fixed sample string sets the height used for the countdown baseline, so the text position
    // does not shift with the digits shown.
    paint.getTextBounds("10:10:10", 0, 8, textBounds);
  }
}
