/*
 * Tab that selects records whose field equals a given value, sorts them by _create and labels
 * itself with the match count. recalc posts its label through postText, so it can run off the UI
 * thread.
 */
package com.brilavex.ralsario.gui;

import com.brilavex.ralsario.db.FieldFilter;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.TableFilter;

public class TableSortOpt extends TabOpt {
  
  public final static String LOG_TAG = TableSortOpt.class.getSimpleName();

  protected BaseListView list_view;

  protected String field;

  protected String value;

  protected boolean reverse;
  
  protected FieldFilter filter;

  public TableSortOpt(BaseListView v, String name) {
    this(v, name, "_id");
  }

  public TableSortOpt(BaseListView v, String name, String field) {
    this(v, name, field, null, true);
  }

  public TableSortOpt(BaseListView v, String name, String field, String value) {
    this(v, name, field, value, true);
  }

  public TableSortOpt(BaseListView v, String name, String field, String value, boolean reverse) {
    // The name is trimmed before it becomes the tab's name and label.
    super(v.getContext(), name.trim());
    list_view = v;
    this.field = field;
    this.value = value;
    this.reverse = reverse;

    filter = new FieldFilter(field, value);
    filter.addFilter(new FieldSort("_create"));
  }
  
  public TableFilter getFilter() {
    return filter; 
  }

  public String getField() {
    return field;
  }

  public String getValue() {
    return value;
  }

  public boolean isReverse() {
    return reverse;
  }

  public boolean recalc() {
    super.recalc();

    // Yields, for example, "Books (12)" for a count of 12; the label part is already cut to 16
    // characters.
    String text = getLabel() + " (" + filter.getCount(list_view.getTable()) + ")";
    postText(text);

    return true;
  }

}
