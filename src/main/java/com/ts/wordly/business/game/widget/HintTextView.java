/*
 * Draws the image view's content, then a translucent rounded band over the bottom third. The band
 * holds a small coin icon followed by a number, 200 by default. setHintText and setCount change
 * the text and redraw. onDraw re-measures the text each time so that coin and text stay centered
 * together.
 */
package com.ts.wordly.business.game.widget;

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
import androidx.appcompat.widget.AppCompatImageView;

import com.ixretra.wordaily.word.chanllenge.R;
import com.ts.base.util.BitmapUtil;
import com.ts.base.util.DpPxUtil;

public class HintTextView extends AppCompatImageView {
  private String hintText = "200";
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect textBounds;
  private Bitmap coinBitmap;
  private int backgroundColor;

  public HintTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint.setTextSize(DpPxUtil.INSTANCE.dp2px(context, 7));
    backgroundColor = Color.parseColor("#80000000");
    textBounds = new Rect();
  }

  /**
   * Shows count, the price in gold, under the icon.
   */
  public void setCount(int count) {
    setHintText(String.valueOf(count));
  }

  public void setHintText(String hintText) {
    this.hintText = hintText;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (coinBitmap == null) {
      Bitmap coin = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coin);
      // The coin is a fifth of the view's width and height, scaled once at the first draw.
      coinBitmap = BitmapUtil.INSTANCE.createScaledBitmap(coin, getWidth() / 5, getHeight() / 5, true);
    }

    paint.setColor(backgroundColor);
    int top = (int) (getHeight() - getHeight() / 3f);
    int bottom = getHeight();
    canvas.drawRoundRect(0, top, getWidth(), bottom, 100, 100, paint);
    paint.setColor(Color.WHITE);
    // The bounds follow the current string, so the centering below adapts to its width.
    paint.getTextBounds(hintText, 0, hintText.length(), textBounds);

    int offset = (int) (coinBitmap.getWidth() / 4f);
    // Centers coin, gap and text as one group. For a 100 x 100 view with a 20 px coin and 15 px of
    // text, the gap is 5 and leftOffset is (100 - 40) / 2 = 30, so the text is drawn from x 55
    // with the default left alignment.
    int leftOffset = (getWidth() - (coinBitmap.getWidth() + textBounds.width() + offset)) / 2;

    canvas.drawText(hintText, leftOffset + coinBitmap.getWidth() + offset, getHeight() - textBounds.height() / 1.5f, paint);
    // Centers the coin vertically in the band. For a 100 px tall view the band spans 66 to 100
    // with its middle at 83, so a 20 px coin's top lands at 73.
    canvas.drawBitmap(coinBitmap, leftOffset, (bottom - top) / 2F + top - (coinBitmap.getHeight() / 2F), paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
