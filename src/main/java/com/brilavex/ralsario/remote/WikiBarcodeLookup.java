/*
 * Looks up the wiki page for a product. If the lookup yields nothing, a local wiki record of table
 * Barcode is built from the product's name and content, committed and returned instead.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;

public class WikiBarcodeLookup extends WikiLookup {
	public static final String LOG_TAG = "WikiBarcodeLookup";

	protected TableRecord product;

	public WikiBarcodeLookup(Activity activity, TableRecord product) {
		super(activity, 
			product.getValue("_table").toLowerCase() + "/" + product.getValue("_pageid"));
		this.product = product;
	}

	@Override
	public TableRecord doAction() {
		TableRecord data = super.doAction();
		if (data == null) {
			data = getTable().newRecord(getKeyword());
			data.setValue("_table", "Barcode");
			data.setValue(WikiDbTable.WIKI_NAME, product.getValue(BarcodeDbTable.PRODUCT));
			data.setValue(WikiDbTable.WIKI_TEXT, product.getValue(BarcodeDbTable.PRODUCT_CONTENT));
			data.commit();
		}
		return (data);
	}

	public TableRecord getProduct() {
		return (product);
	}

}
