/*
 * Expandable list adapter that shows each wiki entry's name as a group row and its text as the
 * child row, both using the platform's simple expandable list item layout.
 */
package com.brilavex.ralsario.gui;

public class WikiTreeAdapter extends ListTreeAdapter {

	public static final String LOG_TAG = "WikiTreeAdapter";

	/**
	 * The field and widget arrays are parallel: field i is shown in widget i.
	 */
	public static final String[] columnFields = new String[] { "wikiName" };

	public static final int[] columnWidgets = new int[] { android.R.id.text1 };

	public static final String[] subFields = new String[] { "wikiText" };

	public static final int[] subWidgets = new int[] { android.R.id.text1 };

	public WikiTreeAdapter(BaseListView list_view) {
		super(list_view, android.R.layout.simple_expandable_list_item_1,
				android.R.layout.simple_expandable_list_item_1, columnFields,
				columnWidgets, subFields, subWidgets);
	}

}
