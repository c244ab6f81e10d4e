/*
 * Tab button for a list view that carries a filter, a cached database cursor, an optional row
 * limit and a list of menu items. Subclasses supply the filter through getFilter and a refresh
 * through recalc; the base class provides neither. Any thread can hand over text through postText,
 * which posts the button itself as a Runnable so that run sets the text on the UI thread. Menu
 * items added here are later offered as action items.
 */
package com.brilavex.ralsario.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;

import com.brilavex.qaction.ActionItem;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.TableFilter;

import java.util.Vector;

public class TabOpt extends Button implements Runnable {

  static final String LOG_TAG = TabOpt.class.getSimpleName(); 

  protected String name;

  protected Vector menuItems = new Vector();

  /**
   * Cached query result for the current filter; getCursor queries again once it is closed.
   */
  protected volatile Cursor cursor;

  /**
   * Text handed from postText to run; if two posts happen before run executes, both show the later
   * text.
   */
  protected volatile String text;

  /**
   * The first nonzero limit ever passed to setMax.
   */
  protected int min;

  protected LimitFilter limit;

  public TabOpt(Context context, String name) {
    super(context);
    this.name = name;
    super.setText(getLabel());
    setTextSize(10f);
    setBackgroundColor(1074860305);
    setMinimumWidth(64);
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    String title = getName();
    // Names longer than 16 characters are cut to 16 and followed by two dots, so a 20-character
    // name gives an 18-character label.
    if (title.length() > 16)
      title = title.substring(0, 16) + "..";
    return title;
  }

  public int getBackgroundHighlightColor() {
    return 1352243609;
  }

  public int getBackgroundColor() {
    return 1077097267;
  }

  public int getForegroundHighlightColor() {
    return Color.WHITE;
  }

  public int getForegroundColor() {
    return 0xFFefefef;
  }

  public boolean recalc() {
    return false;
  }

  public void postText(String text) {
    this.text = text;
    // post queues this Runnable on the view's UI thread, so setText never runs on the calling
    // thread.
    post(this);
  }

  public void run() {
    setText(text);
  }

  public void add(TabOptMenu item) {
    menuItems.add(item);
  }

  public void insert(TabOptMenu item) {
    menuItems.add(0, item);
  }

  /**
   * Rebuilds the list, keeping only items whose isTemporary is false, in their original order.
   */
  public void initMenuItems() {
    TabOptMenu[] items = (TabOptMenu[]) menuItems.toArray(new TabOptMenu[menuItems.size()]);
    menuItems.clear();
    for (int i = 0; i < items.length; i++) {
      if (!items[i].isTemporary())
        menuItems.add(items[i]);
    }
  }

  public TabOptMenu[] getMenuItems() {
    return (TabOptMenu[]) menuItems.toArray(new TabOptMenu[menuItems.size()]);
  }

  /**
   * Builds one ActionItem per menu item, in list order and all in the given group, from each
   * item's name and icon.
   */
  public ActionItem[] getActionItems(int group) {
    TabOptMenu[] items = (TabOptMenu[]) menuItems.toArray(new TabOptMenu[menuItems.size()]);
    Vector actions = new Vector();
    for (int i = 0; i < items.length; i++) {
      ActionItem action = new ActionItem(group, items[i].getName(), items[i].getIcon());
      actions.add(action);
    }
    return (ActionItem[])actions.toArray(new ActionItem[actions.size()]);
  }

  public TableFilter getFilter() {
    return null;
  }

  public void addFilter(TableFilter filter) {
    TableFilter currentFilter = getFilter();
    // When there is no filter, as in the base class, the new filter is dropped.
    if (currentFilter != null)
      currentFilter.addFilter(filter);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Paint paint = new Paint(); 
    Paint ipaint = new Paint(); 
    ipaint.setColor(0x9f9f9f9f);
    paint.setColor(0x4f9f9f9f);
    canvas.drawLine(1, 1, getWidth() - 1, 1, paint); 
    canvas.drawLine(2, 2, getWidth() - 2, 2, ipaint); 
    canvas.drawLine(1, 1, 1, getHeight() - 1, paint);
    canvas.drawLine(2, 2, 2, getHeight() - 1, ipaint);
    canvas.drawLine(getWidth() - 1, 1, getWidth() - 1, getHeight() - 1, paint);
    canvas.drawLine(getWidth() - 2, 2, getWidth() - 2, getHeight() - 2, ipaint);
    canvas.drawLine(1, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
    canvas.drawLine(2, getHeight() - 2, getWidth() - 2, getHeight() - 2, ipaint);
  }

  synchronized public Cursor getCursor(DatabaseTable table) {
    // A closed cursor is treated as missing so that a fresh one is queried; getFilter must return
    // non-null on that path.
    if (cursor != null && cursor.isClosed())
      cursor = null;

    if (cursor == null) {
      cursor = getFilter().getCursor(table);
    }

    return cursor;
  }

  public void invalidateCursor() {
    if (cursor != null) {
      // Closing before clearing releases the cursor, and the next getCursor call queries again.
      cursor.close();
      cursor = null;
    }
  }

  public int getMin() {
    return min;
  }

  public void setMax(int max) {
    TableFilter f = getFilter();
    // min keeps only the first nonzero value passed in.
    if (max != 0 && min == 0)
      min = max;
    if (f != null) {
      // Example: setMax(50) then setMax(100) leaves min at 50 and a single limit filter at 100,
      // because the old filter is removed before the shared LimitFilter is updated and added back.
      if (limit != null)
        f.removeFilter(limit);
      if (max != 0) {
        if (limit == null)
          limit = new LimitFilter(max);
        else
          limit.setLimit(max);
        f.addFilter(limit);
      }
    }
  }

  public int getMax() {
    return (limit == null) ? 0 : limit.getLimit(); 
  }

}
