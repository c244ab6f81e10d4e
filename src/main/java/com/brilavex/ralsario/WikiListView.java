/*
 * Base for wiki lists. It passes the table name to BaseListView and keeps the parent's record
 * actions unchanged.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.BaseListView;

public class WikiListView extends BaseListView {

  public WikiListView(Activity parent, String tableName) {
    super(parent, tableName);
  }

  @Override
  public void onCreateActions(TableRecord rec) {
    super.onCreateActions(rec);
  }
}
