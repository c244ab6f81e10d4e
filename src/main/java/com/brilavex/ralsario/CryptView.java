/*
 * A product list with two TableSortOpt tabs, QRCrypt and QRKey, each sorting on _page and added
 * before initAdapter. The addOpt override only defers to ProductListView, so both tabs receive its
 * standard menu items.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;

public class CryptView extends ProductListView {

	public CryptView(Activity activity, String title) { 
		super(activity, "Crypt");
		
		setName(title);
		setMaxOpt(12);

		TabOpt opt;
		opt = new TableSortOpt(this, "QRCrypt", "_page", "QRCrypt");
		addOpt(opt);
		opt = new TableSortOpt(this, "QRKey", "_page", "QRKey");
		addOpt(opt);

		initAdapter();
	}

	public void addOpt(TabOpt opt) {
		super.addOpt(opt);

	}

}
