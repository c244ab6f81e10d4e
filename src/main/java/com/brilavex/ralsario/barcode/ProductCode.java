/*
 * Builds a product barcode from a field map whose "_id" entry is the code, saves it to the Product
 * table, then starts a WikiLookup for "barcode/" plus that code.
 */
package com.brilavex.ralsario.barcode;

import android.app.Activity;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.remote.WikiLookup;

import java.util.HashMap;

/**
 * Represents attributes associated with a product.
 *
 *
 */
public class ProductCode extends Barcode {

	public final static int barcodeHeight = 64;
	public final static int barcodeWidth = 128;
	

	public ProductCode(Activity activity, HashMap recData) {
		super(activity, Database.getInstance(activity).getTable("Product"), (String)recData.get("_id"));
	
		setData(recData);
		
		// Commits only after setData, so the saved row includes the map's fields.
		getData().commit();
		
		WikiLookup wikiLookup = new WikiLookup(activity, "barcode/"+ getCode());
		wikiLookup.execute();
		
	}

	
}
