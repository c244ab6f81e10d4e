/*
 * Info tab showing the sum of one field over the list view's table, shortened with k, m or b.
 */
package com.brilavex.ralsario.gui;

import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.TableFilter;

public class TableSumOpt extends TabInfoOpt {

  protected BaseListView list_view;

  protected String field;

  protected FieldSort filter;

  public TableSumOpt(BaseListView v, String name, String field) {
    this(v, name, field, true);
  }

  public TableSumOpt(BaseListView v, String name, String field, boolean isReverse) {
    super(v, name);
    list_view = v;
    this.field = field;

    setFocusable(false);
    setEnabled(false);
    setValue();

    // The FieldSort serves as this tab's filter and also computes the sum.
    filter = new FieldSort(field, isReverse);
  }

  public TableFilter getFilter() {
    return filter;
  }

  public String getField() {
    return field;
  }

  public boolean recalc() {
    super.recalc();

    double num = filter.getSum(list_view.getTable(), getField());
    
    String text;
    // Divides by the largest matching power of a thousand and rounds to a whole number, since %.0f
    // rounds halves up: 1,499 becomes "1k" and 2,500,000 becomes "3m".
    if (num >= 1000000000) {
      num /= 1000000000;
      text = String.valueOf(String.format("%.0f", num)) + "b";
    } else if (num >= 1000000) {
      num /= 1000000;
      text = String.valueOf(String.format("%.0f", num)) + "m"; 
    } else if (num >= 1000) {
      num /= 1000;
      text = String.valueOf(String.format("%.0f", num)) + "k"; 
    } else {
      // Below 1000, including negative sums, the fraction is cut off toward zero, so 12.9 shows as
      // 12.
      text = String.valueOf((int)num); 
    }

    setValue(text);
    return true;
  }

}
