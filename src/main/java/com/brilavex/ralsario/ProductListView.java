/*
 * Base list view for product tables that gives every tab a common set of record menu items and,
 * per record, vendor items drawn from the Product table. The constructor reads the dropbox option
 * and checks for /sdcard/ once. addOpt uses those values to pick a summary item, and
 * onCreateActions looks up Product rows sharing the record's _pageid and adds a vendor item for
 * each one priced at 1.0 or more.
 */
package com.brilavex.ralsario;

import android.app.Activity;
import android.util.Log;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.CursorCache;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.FieldFilter;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.BarcodeImageMenuItem;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.CreateCommentMenuItem;
import com.brilavex.ralsario.gui.CreateMediaMenuItem;
import com.brilavex.ralsario.gui.DropboxSummaryMenuItem;
import com.brilavex.ralsario.gui.EditProductMenuItem;
import com.brilavex.ralsario.gui.GooglePrintMenuItem;
import com.brilavex.ralsario.gui.SDCardSummaryMenuItem;
import com.brilavex.ralsario.gui.ShareMenuItem;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.VendorMenuItem;
import com.brilavex.ralsario.gui.WebMenuItem;
import com.brilavex.ralsario.gui.WikiMenuItem;

import java.io.File;

public class ProductListView extends BaseListView {

	public static final String LOG_TAG = 
		"ProductListView";

	protected boolean dropbox_opt;

	protected boolean sdcard_opt;

	public ProductListView(Activity activity, String tableName) {
		super(activity, tableName);

		dropbox_opt = Options.getBool(activity, "com.ralsario.dropbox");

		sdcard_opt = new File("/sdcard/").exists();	
	}

	public void addOpt(TabOpt opt) {

		// Tabs named "Hunt" skip the image, web, summary, print and share items but still get the
		// four inserted items below.
		if (!opt.getName().equals("Hunt")) {

			opt.add(new BarcodeImageMenuItem(this));
			opt.add(new WebMenuItem(this));

			if (dropbox_opt) {
				opt.add(new DropboxSummaryMenuItem(this));
			} else if (new File("/sdcard/").exists()) {
				opt.add(new SDCardSummaryMenuItem(this));
			}
		
			opt.add(new GooglePrintMenuItem(this));
			opt.add(new ShareMenuItem(this));
		}

		opt.insert(new CreateMediaMenuItem(this));
		opt.insert(new CreateCommentMenuItem(this));
		opt.insert(new EditProductMenuItem(this));
		opt.insert(new WikiMenuItem(this, WikiMenuItem.M_VIEW));

		opt.setMax(20);
		super.addOpt(opt);
	}

	public void onCreateActions(TableRecord rec) {
		super.onCreateActions(rec);

		TabOpt opt = getOpt();
		if (opt == null) {
			Log.w(LOG_TAG, "onCreateActions: no tab selected."); 
			return;
		}

		String code = rec.getValue("_pageid");
		// Only numeric codes of 12 or 13 characters go on to the Product lookup; any other code
		// adds no vendor items.
		if (!Barcode.isNumeric(code) ||
				code.length() < 12 || code.length() > 13) {
			return;
		}

		FieldFilter f = new FieldFilter("_pageid", rec.getValue("_pageid"));
		DatabaseTable pTable = Database.getInstance(getActivity()).getTable(
				"Product");

		CursorCache cursor = f.getCursor(pTable);
		TableRecord[] recs = cursor.getRecords(); 
		if (recs == null || recs.length == 0) {
			Log.w(LOG_TAG, "onCreateActions: no products found");
			return;
		}

		for (int i = 0; i < recs.length; i++) {
			String str = recs[i].getValue(BarcodeDbTable.PRODUCT_PRICE);
			double val = 0;

			try {
				// An unparsable price stays 0, so it adds no vendor item.
				val = Double.valueOf(str);
			} catch (NumberFormatException e) { }

			if (val >= 1.0) {
				opt.insert(new VendorMenuItem(this, recs[i]));
			}
		}

	}

}
