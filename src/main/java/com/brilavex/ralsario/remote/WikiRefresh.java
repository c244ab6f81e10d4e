/*
 * Starts a refresh of one wiki page from a detail record by building a keyed Wiki record and
 * running the task on the main activity.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.TableRecord;

public class WikiRefresh extends RefreshTask {
	public static final String LOG_TAG = "WikiRefresh";

	protected WikiRefresh(Activity activity, TableRecord row) {
		super(activity, "Wiki", row);
	}

	public static void refresh(TableRecord detail_row) {
		Activity activity = MainActivity.getInstance();
		// Without a running main activity nothing is refreshed.
		if (activity == null)
			return;

		String barcode = detail_row.getValue("_pageid");
		// The key is the lowercased _db value, then "/" and _pageid, e.g. "Item" and "42" give
		// "item/42".
		String keyword = detail_row.getValue("_db").toLowerCase();
		keyword += "/" + barcode;

		Database d = Database.getInstance(activity);
		TableRecord row = d.getTable("Wiki").newRecord(keyword);
		(new WikiRefresh(activity, row)).execute(); 
	}

}
