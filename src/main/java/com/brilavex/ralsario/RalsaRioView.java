/*
 * Shows named list views one page at a time and moves a single shared tab strip into the header of
 * the page being shown. Every page change ends in setDisplayedChild, whether it comes from
 * addView, showNext, showPrevious or a click passed on by the strip. That method shrinks the page
 * being left and rebuilds the strip for the new page. The last instance built is kept in a static
 * field until onDestroy clears it.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ViewAnimator;

import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.TabOpt;

import java.util.Vector;

public class RalsaRioView extends ViewAnimator implements View.OnClickListener {

  public static final String LOG_TAG = RalsaRioView.class.getName();

  public static RalsaRioView _instance;

  protected BaseListView contentView;

  protected CursorTreeAdapter mAdapter;

  protected Vector taskList = new Vector();

  protected ExpandableListView list;

  protected Location location;

  protected RalsaRioTab list_tab;

  public RalsaRioView(Activity parent) {
    super(parent);

    _instance = this;

    // The view itself is the strip's click listener, so clicks on option and tab buttons arrive in
    // onClick.
    this.list_tab = new RalsaRioTab(parent, this);
    list_tab.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.FILL_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT));

  }

  @Override
  public void addView(View view) {
    addView(view, null);
  }

  @Override
  public void addView(View view, ViewGroup.LayoutParams params) {

    // Children must be BaseListView. Views with a null or empty name are neither shown nor listed
    // as tabs.
    BaseListView list_view = (BaseListView) view;

    Log.w(LOG_TAG, "addView: " + view.getClass().getName());

    /* only named views are added as tabs. */
    if (view != null && list_view.getName() != null && !list_view.getName().equals("")) {
      list_tab.addTab(list_view);

      if (params != null) {
        super.addView(view, params);
      } else {
        super.addView(view);
      }
      setDisplayedChild(0);
    }

  }

  @Override
  public void setDisplayedChild(int index) {

    // collapse the current selected view if it is only
    // the selected view.
    int cur_index = getDisplayedChild();
    // The leaving page is shrunk only when the index really changes, so redisplaying the same page
    // keeps it expanded.
    if (cur_index >= 0 && cur_index < getChildCount() &&
        cur_index != index) {
      BaseListView list_view = (BaseListView) getChildAt(cur_index);
      list_view.shrink();
    }

    // A view has only one parent, so the strip leaves the old page's header first. getCurrentView
    // still returns the old page here because the animator switches last.
    BaseListView cur_view = (BaseListView) getCurrentView();
    if (cur_view != null) {
      cur_view.getHeader().removeView(list_tab);
    }

    // An index with no child, such as -1 from getTabIndex, leaves the strip out of every header.
    BaseListView list_view = (BaseListView) getChildAt(index);
    if (list_view != null) {
      list_view.setHighlight(false);

      list_tab.setCurrentView(list_view);
      list_view.getHeader().addView(list_tab);
    }

    super.setDisplayedChild(index);
  }

  public void onClick(View view) {

    if (view instanceof TabOpt) {
      TabOpt opt = (TabOpt) view;

      BaseListView list_view = (BaseListView) getCurrentView();
      list_view.setOpt(opt);

      int tab_idx = getDisplayedChild();
      setDisplayedChild(tab_idx);
    } else if (view instanceof Button) {
      Button b = (Button) view;
      String tabName = b.getText().toString();
      // addView appends to the tab list and to the children together, so a tab's position is its
      // child index.
      int index = list_tab.getTabIndex(tabName);
      setDisplayedChild(index);
    }

  }

  public void onDestroy() {
    for (int i = 0; i < getChildCount(); i++) {
      BaseListView list_view = (BaseListView) getChildAt(i);
      list_view.close();
    }
    _instance = null;
  }

  /**
   * Refreshes the displayed record.
   */
  public void invalidateData(BaseListView list_view) {
    // The current page is rebuilt whatever view is passed in.
    int tab_idx = getDisplayedChild();
    setDisplayedChild(tab_idx);
  }

  @Override
  public void showNext() {
    super.showNext();

    int tab_idx = getDisplayedChild();
    setDisplayedChild(tab_idx);
  }

  @Override
  public void showPrevious() {
    super.showPrevious();

    int tab_idx = getDisplayedChild();
    setDisplayedChild(tab_idx);
  }

  /**
   * Temporarily sets the view's content to the specified content view.
   */
  public void setContentView(BaseListView view) {

    if (contentView != null) {
      removeView(contentView);
    }

    if (view != null) {
      contentView = view;
      addView(view, new AbsListView.LayoutParams(
          AbsListView.LayoutParams.FILL_PARENT,
          AbsListView.LayoutParams.WRAP_CONTENT));
      // The new view is the last child, so this shows it after addView has first jumped to page 0.
      setDisplayedChild(getChildCount() - 1);
    }

  }

  /**
   * @param viewName The name of a view.
   * @return The tab index containing the named view. A value less than zero indicates the view is not present as a tab.
   */
  public int getTabIndex(String viewName) {
    return (list_tab.getTabIndex(viewName));
  }

  public static RalsaRioView getInstance() {
    return (_instance);
  }

}
