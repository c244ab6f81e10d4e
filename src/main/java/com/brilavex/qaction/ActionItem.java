package com.brilavex.qaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an icon and a title, and the id handed back on a tap.
 */
public class ActionItem {

  protected int actionId;

  protected String title;

  protected Drawable icon;

  public ActionItem(int actionId, String title, Drawable icon) {
    this.actionId = actionId;
    this.title = title;
    this.icon = icon;
  }

  public String getTitle() {
    return (title);
  }

}
