/*
 * Info tab showing how many records the list view's current tab filter matches, set against the
 * total matched by its own filter.
 */
package com.brilavex.ralsario.gui;

import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.TableFilter;

public class TableCountOpt extends TabInfoOpt { 

  protected BaseListView list_view;
  
  protected FilterCriteria filter;
  
  public TableCountOpt(BaseListView v) {
    this(v, v.getTable().getName() + " No");
  }

  public TableCountOpt(BaseListView v, String name) {
    super(v, name);
    list_view = v;

    setFocusable(false);
    setEnabled(false);
    setValue();

    filter = new FilterCriteria();
  }

  public TableFilter getFilter() {
    return filter;
  }

  public boolean recalc() {
    super.recalc();

    if (list_view.getOpt() != null) {

      // Gives text such as "12 of 40", where 12 comes from the current tab's filter and 40 from
      // this tab's FilterCriteria, which holds no criteria of its own here.
      int count = list_view.getOpt().getFilter().getCount(list_view.getTable());
      int maxCount = filter.getCount(list_view.getTable());

      String countText = String.valueOf(count) + " of " + maxCount;
      setValue(countText);

      return true;
    }
    // Returns false, leaving the text unchanged, when the list view has no current tab.
    return false;
  }
  
}
