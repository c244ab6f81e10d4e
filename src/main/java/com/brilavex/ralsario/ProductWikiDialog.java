/*
 * A list dialog titled "Wiki" that shows a ProductWikiView for the _pageid of a given record.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.dialog.ListViewDialog;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.BaseListView;

/**
 * A dialog window containing a <code>BaseListView</code>.
 */
public class ProductWikiDialog extends ListViewDialog {

	public static final String LOG_TAG = 
		"ProductWikiDialog";

	protected TableRecord record;

	public ProductWikiDialog(Activity activity, TableRecord record) {
		super(activity, "Wiki");

		this.record = record;
	}

	/**
	 * The list is keyed by the record's _pageid value, which is read each time newListView is
	 * called.
	 */
	public BaseListView newListView(Activity activity) {
		return (new ProductWikiView(getActivity(), record.getValue("_pageid")));
	}

}
