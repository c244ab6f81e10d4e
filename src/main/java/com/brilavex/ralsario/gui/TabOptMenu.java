/*
 * Base action offered in a tab's menu for a record of a list view. It reaches the table, activity
 * and resources through that list view, so the list view must be set before those are used.
 * Subclasses override onClick, getIcon and isTemporary; the base click does nothing.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class TabOptMenu {

  public final static String LOG_TAG = TabOptMenu.class.getSimpleName();

  protected BaseListView list_view;

  protected String name;

  protected MenuItem menuItem;

  protected boolean visible;

  public TabOptMenu(BaseListView list_view, String name) {
    this.visible = true;
    this.list_view = list_view;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setMenuItem(MenuItem menuItem) {
    this.menuItem = menuItem;
  }

  public MenuItem getMenuItem() {
    return menuItem;
  }

  public void onClick(TableRecord rec) {
  }

  public void setVisible(boolean b) {
    this.visible = b;
  }

  public boolean isVisible() {
    return visible;
  }
  
  public DatabaseTable getTable() {
    return list_view.getTable();
  }

  public Activity getActivity() {
    return list_view.getActivity();
  }

  public Resources getResources() {
    return getActivity().getResources();
  }

  /**
   * False means TabOpt.initMenuItems keeps the item; items that return true are dropped.
   */
  public boolean isTemporary() {
    return false;
  }

  public Drawable getIcon() {
    return getIcon(R.drawable.opt_default);
  }

  public Drawable getIcon(int id) {
    // Loads the drawable with the given resource id from the activity's resources.
    return getResources().getDrawable(id);
  }

}
