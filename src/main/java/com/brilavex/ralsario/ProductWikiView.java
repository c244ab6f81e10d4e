/*
 * Shows the wiki pages of one bar code in four page-sorted tabs: Info, Comment, Media and
 * Activity. The addOpt override limits every tab to the Barcode table and this bar code before the
 * parent registers it.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.db.FieldFilter;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;

public class ProductWikiView extends WikiListView {

  protected String barCode;

  public ProductWikiView(Activity parent, String barCode) {
    super(parent, "Wiki");

    // Must be set before the first addOpt call, because that call reads it to build the page
    // filter.
    this.barCode = barCode;

    TabOpt opt;

    opt = new TableSortOpt(this, "Info", "_page", "Info");
    addOpt(opt);

    opt = new TableSortOpt(this, "Comment", "_page", "Comment");
    addOpt(opt);

    opt = new TableSortOpt(this, "Media", "_page", "Media");
    addOpt(opt);

    opt = new TableSortOpt(this, "Activity", "_page", "Activity");
    addOpt(opt);

    initAdapter();
  }
	
  @Override
  public void addOpt(TabOpt opt) {

		opt.addFilter(new FieldFilter("_table", "Barcode"));
		opt.addFilter(new FieldFilter("_pageid", barCode));

    super.addOpt(opt);

  }

}
