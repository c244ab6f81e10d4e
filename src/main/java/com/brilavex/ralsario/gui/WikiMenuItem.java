/*
 * Menu option that loads the wiki entry for the clicked record in the background through
 * ProductWikiLoad. The mode passed at construction picks the first word of the label from
 * modeLabel, and the list's table name completes it.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;

import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.remote.ProductWikiLoad;
import com.ralsario.R;

public class WikiMenuItem extends TabOptMenu {

	public final static int M_VIEW = 0;

	public final static int M_EDIT = 1;

	public final static int M_REMOVE = 2;

	protected int mode;

	public WikiMenuItem(BaseListView list_view) {
		this(list_view, M_VIEW);
		this.mode = mode;
	}

	public WikiMenuItem(BaseListView list_view, String title) {
		super(list_view, title);
	}

	public WikiMenuItem(BaseListView list_view, int mode) {
		// mode indexes modeLabel, so it must be 0, 1 or 2; e.g. M_EDIT on a table named "Product"
		// gives "Edit Product".
		super(list_view, modeLabel[mode]+" "+list_view.getTable().getName());
		this.mode = mode;
  }

	public void onClick(TableRecord rec) {

		super.onClick(rec);

		new ProductWikiLoad(getActivity(), rec)
					.execute(new Void[0]);

	}

	/**
	 * Maps M_EDIT to "Edit", and every other value, including M_REMOVE, to "View".
	 */
	static String modeStr(int mode) {
		switch (mode) {
			case M_EDIT:
				return "Edit";
		}
		return "View";
	}

	/**
	 * Indexed by the M_ constants, in the same order.
	 */
	public static final String[] modeLabel = {  "Open", "Edit", "Delete"  };

	@Override
	public Drawable getIcon() {
		return getIcon(R.drawable.opt_wiki);
	}

}
