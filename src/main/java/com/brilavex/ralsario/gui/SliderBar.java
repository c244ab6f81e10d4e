/*
 * Seek bar that paints a label over itself, either text set by the caller or, by default, the
 * current progress followed by an optional unit. The label is drawn in bold white on each onDraw,
 * after the normal bar, and is skipped when it is empty.
 */
package com.brilavex.ralsario.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.SeekBar;

public class SliderBar extends SeekBar {

  protected String overlayText;
  /**
   * Empty by default, so the default label is just the number.
   */
  protected String unit = "";

  protected Paint textPaint; // used to draw text

  private static final int maxFontSize = 18, minFontSize = 10,
    textHorizontalMargin = 6;

  private static final int leftPlusRightTextMargins =
    textHorizontalMargin + textHorizontalMargin;

  public SliderBar(Context context) {
    super(context);
    getResources();
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setTextSize(9f);
    textPaint.setColor(0xFFFFFFFF);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public void setOverlayText(String text) {
    this.overlayText = text;
    // invalidate schedules a redraw so the new text appears; setUnit does not, so a unit change
    // shows at the next redraw.
    invalidate();
  }

  public String getOverlayText() {
    // A null overlay falls back to progress and unit, trimmed so that an empty unit leaves no
    // trailing space: progress 42 with unit "%" gives "42 %", and with no unit gives "42".
    return (overlayText == null ? ((this.getProgress() + " " + getUnit()).trim()) : overlayText);
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getUnit() {
    return this.unit; 
  }

  synchronized protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    if (getOverlayText().length() == 0)
      return;
    
    canvas.save();

    int width = getWidth() - leftPlusRightTextMargins;

    int height = getHeight();

    // width reserved for the widest expected value
    int textWidth = (int) textPaint.measureText("1234567");
    float overlayTextWidth = textPaint.measureText(getOverlayText());

    int progress = getProgress();

    int maxProgress = getMax();

    double progressProportion = progress / (double)maxProgress;

    int textHeight = (int)(Math.abs(textPaint.ascent()) + textPaint.descent() + 1f);

    int thumbOffset = getThumbOffset();

    int middleOfThumbControl = (int)(width * progressProportion);

    int pixelsToLeftOfThumbControlActualTarget = middleOfThumbControl - textWidth;
    int pixelsToRightOfThumbControlActualTarget = width - middleOfThumbControl - textWidth;
    int valueToWriteOnLeftOfThumbControl = middleOfThumbControl - thumbOffset;
    int valueToWriteOnRightOfThumbControl = width - middleOfThumbControl - thumbOffset;

    int bottomPaddingOnScreen = getPaddingBottom();

    int topPaddingOnScreen = getPaddingTop();

    // height/2 and textHeight/2 are integer divisions; with height 40 and textHeight 12, y = 20 -
    // 6 = 14, which is used as the text baseline.
    float y = (height/2) - (textHeight/2);
    // The text starts as far from the left edge as the text itself is wide.
    float x = overlayTextWidth;
    canvas.drawText(getOverlayText(), x, y, textPaint);

    canvas.restore();

  }

}
