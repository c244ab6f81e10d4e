package com.brilavex.ralsario.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A single row whose children share its width equally, whatever layout params they are added
 * with. RalsaRioTab fills it with one button per tab.
 */
public class FillLayout extends LinearLayout {

  public FillLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  /**
   * Every child gets a zero width and an equal weight, keeping its own height.
   */
  @Override
  protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return (new LinearLayout.LayoutParams(0, p.height, 1f));
  }

}
