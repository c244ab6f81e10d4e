/*
 * Menu item that starts a remote product search for the tapped record, using the value of one
 * record field as the query; the field defaults to _pageid and the title to Search.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.ProductSearch;
import com.ralsario.R;

public class SearchMenuItem extends TabOptMenu {

  public final static String LOG_TAG = "SearchMenuItem";

  protected String field;
  
  public SearchMenuItem(BaseListView list_view) {
    this(list_view, "_pageid");
  }

  public SearchMenuItem(BaseListView list_view, String field) {
    this(list_view, field, "Search");
  }

  public SearchMenuItem(BaseListView list_view, String field, String title) {
    super(list_view, title);
    this.field = field;
  }

  public void onClick(TableRecord rec) {
    super.onClick(rec);
    // The search runs as an asynchronous task on the activity; rec must be non-null here because
    // its field is read directly.
    new ProductSearch(getActivity(), rec.getValue(field)).execute();
  }
  
  public Drawable getIcon() {
    return getIcon(R.drawable.opt_search);
  }

}
