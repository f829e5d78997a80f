/*
 * Renders the result of a five-letter, six-guess word game as a fixed-size grid of colored
 * squares, and turns the same grid into share text. fillGrid must run first: it stores each cell's
 * color int in cellStates. Both onDraw and buildShareText read those colors back, with
 * buildShareText mapping them to green, white or yellow square emoji. firstEmptyRow, set by
 * fillGrid, tells buildShareText where the guesses end.
 */
package com.prisanex.sexy.cute.girl.business.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ts.base.util.DpPxUtil;
import com.prisanex.sexy.cute.girl.App;
import com.ixretra.wordaily.word.chanllenge.R;

import java.util.List;

public class ShowResultShareView extends View {
  /**
   * Six rows of five cells. Each entry is one of the three color constants, or 0 before fillGrid
   * runs.
   */
  private int[][] cellStates;
  private Paint paint;
  private int viewHeight, viewWidth, padding, gap, cellSize;
  private final int colorCorrect = Color.parseColor("#6fb34d");
  private final int colorPresent = Color.parseColor("#eccc62");
  private final int colorAbsent = Color.parseColor("#d9d9d9");

  public ShowResultShareView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    cellStates = new int[6][5];
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    padding = DpPxUtil.INSTANCE.dp2px(context, 4);
    gap = padding / 2;
    viewWidth = (int) context.getResources().getDimension(R.dimen.s100);
    // With viewWidth 300 and padding 12 (gap 6), cellSize is (300 - 24 - 24) / 5 = 50, and
    // viewHeight is 24 + 30 + 300 = 354.
    cellSize = (viewWidth - padding * 2 - gap * 4) / 5;
    viewHeight = padding * 2 + gap * 5 + cellSize * 6;
  }

  public String buildShareText() {
    StringBuilder result = new StringBuilder();
    result.append(App.getInstance().getString(R.string.dialog_share_content2));
    result.append("\n");
    for (int r = 0; r < cellStates.length; r++) {
      for (int l = 0; l < cellStates[r].length; ++l) {
        if (cellStates[r][l] == colorCorrect) {
          result.append("🟩");
        } else if (cellStates[r][l] == colorAbsent) {
          result.append("⬜");
        } else if (cellStates[r][l] == colorPresent) {
          result.append("🟨");
        }
      }
      // Stops after the last guessed row, before its newline. With three guesses firstEmptyRow is
      // 3 and the loop ends at row 2. With no guesses lastUseRow is -1, so all six blank rows are
      // written.
      if (firstEmptyRow >= 0) {
        int lastUseRow = firstEmptyRow - 1;
        if (lastUseRow == r) {
          break;
        }
      }
      if (r != cellStates.length - 1) {
        result.append("\n");
      }
    }
    result.append("\n\n\n");
    result.append("https://game.example/share");
    return result.toString();
  }

  /**
   * A value of -1 means every row was guessed. Only the first fillGrid call that leaves a row
   * empty sets it, and later calls keep that value.
   */
  private int firstEmptyRow = -1;

  /**
   * Each guess and targetWord need at least five characters. Guesses are uppercased, but
   * targetWord is compared as given, so its letters must be uppercase to match. Guesses past the
   * sixth are ignored.
   */
  public void fillGrid(String targetWord, List<String> guessedWords) {
    for (int i = 0; i < 6; i++) {
      if (i < guessedWords.size()) { // Fill rows based on actual guesses
        String guess = guessedWords.get(i);
        guess = guess.toUpperCase();
        for (int j = 0; j < 5; j++) {
          char guessedChar = guess.charAt(j);
          char targetChar = targetWord.charAt(j);
          if (targetChar == guessedChar) {
            cellStates[i][j] = colorCorrect;
          } else if (targetWord.contains(String.valueOf(guess.toUpperCase().charAt(j)))) {
            cellStates[i][j] = colorPresent;
          } else {
            cellStates[i][j] = colorAbsent;
          }
        }
      } else {
        if (firstEmptyRow < 0) {
          firstEmptyRow = i;
        }
        cellStates[i] = new int[]{colorAbsent, colorAbsent, colorAbsent, colorAbsent, colorAbsent};
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (cellStates == null) {
      return;
    }
    paint.setColor(Color.WHITE);
    canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 20, 20, paint);
    int i, j;
    paint.setColor(Color.BLUE);
    for (i = 0; i < cellStates.length; i++) {
      // Rows advance by cellSize + gap from the top padding, and columns do the same from the left
      // padding.
      int top = (cellSize * i) + padding + i * gap;
      for (j = 0; j < cellStates[i].length; j++) {
        int left = (cellSize * j) + padding + j * gap;
        paint.setColor(cellStates[i][j]);
        canvas.drawRect(left, top, left + cellSize, top + cellSize, paint);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The measure specs are ignored, so the size is always the one computed in the constructor.
    setMeasuredDimension(viewWidth, viewHeight);
  }
}
