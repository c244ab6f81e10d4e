/*
 * A product list of favourites with one "General" tab sorted on _page. Building the view also
 * starts a FavoriteRefresh task.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.ralsario.gui.MapMenuItem;
import com.brilavex.ralsario.gui.ModifyGroupMenuItem;
import com.brilavex.ralsario.gui.RefreshMenuItem;
import com.brilavex.ralsario.gui.RemoveFavoriteMenuItem;
import com.brilavex.ralsario.gui.SearchMenuItem;
import com.brilavex.ralsario.gui.SyncLocationMenuItem;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;
import com.brilavex.ralsario.remote.FavoriteRefresh;

public class FavoriteView extends ProductListView {

	public FavoriteView(Activity activity, String title) { 
		super(activity, "Favorite");
		
		setName(title);
		setMaxOpt(12);

		TabOpt opt;
		opt = new TableSortOpt(this, "General", "_page", "General");
		addOpt(opt);
		initAdapter();

		new FavoriteRefresh(activity).execute();
	}

	/**
	 * Each tab gets search, map, location-sync and remove-favourite items, plus a group-move item
	 * only when Perm grants "group-move". The refresh item is added only after super.addOpt
	 * returns, which is after the parent's items and its setMax(20).
	 */
	public void addOpt(TabOpt opt) {
		opt.add(new SearchMenuItem(this, "_pageid", "Bar Code Search"));
		opt.add(new MapMenuItem(this));

		if (Perm.hasPerm("group-move")) {
			opt.add(new ModifyGroupMenuItem(this));
		}

		opt.add(new SyncLocationMenuItem(this));
		opt.add(new RemoveFavoriteMenuItem(this));

		super.addOpt(opt);

		opt.add(new RefreshMenuItem(this));
	}

}
