/*
 * Shows today's day of month in bold over a background image, with a red badge until the view is
 * clicked on the current day. The last click time is kept in MMKV. It is read once at construction
 * to decide the badge and written on each click, which then forwards to an optional listener set
 * through setClickListener.
 */
package com.prisanex.sexy.cute.girl.business.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ts.base.util.BitmapUtil;
import com.prisanex.sexy.cute.girl.data.MmkvHelper;
import com.ixretra.wordaily.word.chanllenge.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyTextView extends AppCompatTextView implements View.OnClickListener {

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap bgBitmap;
  private String dayText;
  private int textColor;
  private int padding;
  private boolean showBadge;
  private OnClickListener clickListener;

  public DailyTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextAlign(Paint.Align.CENTER);
    SimpleDateFormat format = new SimpleDateFormat("dd");
    // Formatted once here, so the number stays fixed for the life of the view.
    dayText = format.format(new Date(System.currentTimeMillis()));
    textColor = Color.parseColor("#7A4411");
    padding = (int) context.getResources().getDimension(R.dimen.s2);
    long lastClickTime = MmkvHelper.getMmkv().decodeLong("mmkv_last_click_daily_time", 0);
    // With no stored value, the default of 0 is not today, so the first run shows the badge.
    showBadge = !DateUtils.isToday(lastClickTime);
    // The view registers itself as its own click listener. Callers use setClickListener, since
    // setOnClickListener would replace this and skip saving the click time.
    setOnClickListener(this);
  }

  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(View view) {
    // Saved before the listener runs, so a view built later the same day starts without a badge.
    MmkvHelper.getMmkv().encode("mmkv_last_click_daily_time", System.currentTimeMillis());
    if (clickListener != null) {
      clickListener.onClick(view);
    }
    showBadge = false;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bgBitmap == null) {
      Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.ic_daily_bg);
      bgBitmap = BitmapUtil.INSTANCE.createScaledBitmap(source, getWidth() - padding * 2);
    }
    canvas.drawBitmap(bgBitmap, padding, padding, paint);
    paint.setTextSize(getWidth() / 2F);
    paint.setColor(textColor);
    // The baseline sits below center by height/3.5, and the text size is half the width. For a 100
    // px tall view the baseline lands near y 78.6.
    canvas.drawText(dayText, getWidth() / 2F, getHeight() / 2f + getHeight() / 3.5f, paint);

    if (showBadge) {
      float radius = getHeight() / 7f;
      paint.setColor(Color.RED);
      canvas.drawCircle(getWidth() - radius, radius, radius, paint);
    }
  }
}
