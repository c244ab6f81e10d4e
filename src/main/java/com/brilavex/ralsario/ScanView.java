/*
 * Lists scans in four tabs: Points sums the scan count column, and Hunt, Inventory and UPC are
 * sorted by page. addOpt picks each tab's menu items by the tab's name. A ScanRefresh task starts
 * once the adapter is built.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.gui.MapMenuItem;
import com.brilavex.ralsario.gui.ModifyGroupMenuItem;
import com.brilavex.ralsario.gui.RefreshMenuItem;
import com.brilavex.ralsario.gui.SearchMenuItem;
import com.brilavex.ralsario.gui.SyncLocationMenuItem;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;
import com.brilavex.ralsario.gui.TableSumOpt;
import com.brilavex.ralsario.remote.ScanRefresh;

public class ScanView extends ProductListView {

  public ScanView(Activity activity, String name) {
    // The table name is fixed to Scans, while the name shown comes from the caller.
    super(activity, "Scans");

    setName(name);
    setMaxOpt(12);

    TabOpt tab;

    tab = new TableSumOpt(this, "Points", 
        getTable().getColumnName(BarcodeDbTable.SCAN_COUNT));
    addOpt(tab);

    tab = new TableSortOpt(this, "Hunt", "_page", "Hunt"); /* upc hunt */
    addOpt(tab);

    tab = new TableSortOpt(this, "Inventory", "_page", "Inventory");
    addOpt(tab);

    tab = new TableSortOpt(this, "UPC", "_page", "UPC");
    addOpt(tab);

    initAdapter();

    ScanRefresh refresh = new ScanRefresh(activity);
    refresh.execute();
  }

  @Override
  public void addOpt(TabOpt opt) {

    /* map not applicable to hunt/points/inventory. */
    if (!opt.getName().equals("Hunt") && 
        !opt.getName().equals("Points") &&
        !opt.getName().equals("Inventory"))
      opt.add(new MapMenuItem(this));

    /* search not applicable to hunt/points. */
    if (!opt.getName().equals("Hunt") && 
        !opt.getName().equals("Points") )
      opt.add(new SearchMenuItem(this, "_pageid", "Bar Code Search")); 
    // Moving groups is offered only outside Hunt, Points and Inventory, and only with the
    // group-move permission, so among the tabs built here only UPC can get it.
    if (!opt.getName().equals("Hunt") && 
        !opt.getName().equals("Points") &&
        !opt.getName().equals("Inventory"))
      if (Perm.hasPerm("group-move"))
      opt.add(new ModifyGroupMenuItem(this));
    if (!opt.getName().equals("Hunt") && 
        !opt.getName().equals("Points") &&
        !opt.getName().equals("Inventory"))
      opt.add(new SyncLocationMenuItem(this));
    
    super.addOpt(opt);
    // Refresh is added after the parent's addOpt, so it comes after any items the parent adds.
    opt.add(new RefreshMenuItem(this));
  }

}
