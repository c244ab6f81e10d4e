package com.brilavex.ralsario.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavex.AppTestBase;
import com.brilavex.dialog.ListViewDialog;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.TabOpt;
import com.ralsario.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * The app against the replacement service holding the rows of stubs/mapi/products.json, and what
 * its lists show.
 */
public abstract class RemoteTestBase extends AppTestBase {

	@BeforeClass
	public static void loadProducts() throws Exception {
		server.load(new File("stubs/mapi/products.json"));
	}

	/** A list of the main screen: 0 Search, 1 Scan, 2 Track. */
	protected BaseListView main(int tab) {
		return ((BaseListView)activity.getMainView().getChildAt(tab));
	}

	/** A tab of a list dialog, by name. */
	protected static BaseListView tab(ListViewDialog dlg, String name) {
		int idx = dlg.getView().getTabIndex(name);
		assertTrue("dialog has tab " + name, idx >= 0);
		return ((BaseListView)dlg.getView().getChildAt(idx));
	}

	/**
	 * Selects a list's sub-tab, as its button does (or, when selected, has it query again), and
	 * gives the texts of each row it shows.
	 */
	protected static List<String> shown(BaseListView list, String opt) {
		List<String> rows = new ArrayList<String>();
		TabOpt o = list.getOpt(opt);
		if (o == null)
			return (rows);
		if (list.getOpt() == o)
			list.invalidateData();
		list.setOpt(o);
		for (int i = 0; list.mAdapter != null && i < list.mAdapter.getGroupCount(); i++)
			rows.add(texts(list.mAdapter.getGroupView(i, false, null, list)));
		return (rows);
	}

	protected static boolean shows(BaseListView list, String opt, String text) {
		for (String row : shown(list, opt))
			if (row.contains(text))
				return (true);
		return (false);
	}

	/** Taps the row's icon and picks the action from the QuickAction popup it opens. */
	protected void act(BaseListView list, String opt, String rowText, String action) {
		waitFor(() -> shows(list, opt, rowText));
		for (int i = 0; i < list.mAdapter.getGroupCount(); i++) {
			View row = list.mAdapter.getGroupView(i, false, null, list);
			if (!texts(row).contains(rowText))
				continue;
			row.findViewById(R.id.product_row_product_small_icon).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View item = find(popup.getContentView(), action);
			assertNotNull("row offers " + action, item);
			item.performClick();
			return;
		}
	}

	/** The server's latest row of a table with that _id (the newest account's), or null. */
	protected static Map<String, String> stored(String table, String id) {
		Map<String, String> found = null;
		for (Map<String, String> row : server.rows(table))
			if (id.equals(row.get("_id")))
				found = row;
		return (found);
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return (((TextView)v).getText() + "|");
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
			s += texts(((ViewGroup)v).getChildAt(i));
		return (s);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView)v).getText().toString()))
			return (v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View f = find(((ViewGroup)v).getChildAt(i), text);
			if (f != null)
				return (f);
		}
		return (null);
	}

}
