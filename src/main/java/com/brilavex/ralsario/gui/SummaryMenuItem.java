/*
 * Base for menu items that act on a record's summary, giving them the shared summary icon and a
 * title chosen by the caller.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.ralsario.R;

public class SummaryMenuItem extends TabOptMenu {

  public SummaryMenuItem(BaseListView list_view, String title) {
    super(list_view, title);
  }

  public Drawable getIcon() {
    return getIcon(R.drawable.opt_summary);
  }

}
