/*
 * The product list, with one "Electronic" tab sorted on _page. After initAdapter, the constructor
 * counts the rows in the table that match that tab's filter: none starts a ProductSearch for
 * "Electronic", and otherwise a ProductRefresh runs.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.gui.CreateFavoriteMenuItem;
import com.brilavex.ralsario.gui.SearchMenuItem;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;
import com.brilavex.ralsario.remote.ProductRefresh;
import com.brilavex.ralsario.remote.ProductSearch;

public class ProductView extends ProductListView {

	public static final String LOG_TAG = 
		ProductView.class.getName();

	public ProductView(Activity activity, String title) { 
		super(activity, "Product");
		
		setName(title);
		setMaxOpt(12);

		TabOpt opt;
		TableSortOpt topt;
		opt = topt = new TableSortOpt(this, "Electronic", "_page", "Electronic");
		addOpt(opt);

		initAdapter();

		int count = topt.getFilter().getCount(getTable());
		if (count == 0) {
			new ProductSearch(activity, "Electronic").execute();
		} else {
			new ProductRefresh(getActivity(), null).execute();
		}
	}

	/**
	 * Search and create-favourite items are added before ProductListView adds its shared product
	 * items to the same tab.
	 */
	public void addOpt(TabOpt opt) {
		opt.add(new SearchMenuItem(this, "_pageid", "Bar Code Search"));
		opt.add(new CreateFavoriteMenuItem(this));

		super.addOpt(opt);
	}

	public void invalidateData() {
		super.invalidateData();

	}

}
