/*
 * Read-only info tab: a disabled, unfocusable button showing its name and a value, as in "Items:
 * 3", with n/a until a value is set.
 */
package com.brilavex.ralsario.gui;

import android.graphics.Color;

public class TabInfoOpt extends TabOpt {

  protected BaseListView list_view;

  public TabInfoOpt(BaseListView v, String name) {
    super(v.getContext(), name);
    list_view = v;
    setFocusable(false);
    setEnabled(false);
    setValue();
  }

  /**
   * The fully transparent ARGB colour, overriding the TabOpt default.
   */
  public int getBackgroundColor() {
    return Color.TRANSPARENT;
  }

  public void setValue() {
    setValue("n/a");
  }

  public void setValue(int value) {
    setValue(String.valueOf(value));
  }

  public void setValue(String value) {
    // Uses the full name, not the shortened label from getLabel.
    setText(getName() + ": " + value);
  }

}
