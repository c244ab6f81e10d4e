/*
 * Fills a tabbed RalsaRioView from a record tree. Each descendant record adds, if missing, a tab
 * named by its _table and a sort option named by its _page, filtered to that table.
 * setParentRecord first picks this dialog's own record through the base class, then walks the
 * descendants of the parent record depth first, and lastly refreshes the displayed child.
 * Subclasses supply the list view type used for new tabs.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.brilavex.ralsario.RalsaRioView;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.FieldFilter;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.TableSortOpt;

public abstract class ListViewDialog extends DynamicDialog {

	public static final String LOG_TAG = "ListViewDialog";

	protected String tableName;

	protected Activity activity;

	protected RalsaRioView view;

	public ListViewDialog(Activity activity, String tableName) {
		super(activity);

		this.activity = activity;
		// The activity gets the dismiss and show callbacks only if it implements those interfaces.
		if (activity instanceof DialogInterface.OnDismissListener) {
			setOnDismissListener((DialogInterface.OnDismissListener)activity);
		}
		if (activity instanceof DialogInterface.OnShowListener) {
			setOnShowListener((DialogInterface.OnShowListener)activity);
		}
		this.tableName = tableName;

		// The feature request has to come before setContentView below, since a window rejects
		// feature requests once content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		LinearLayout l = new LinearLayout(activity);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		view = new RalsaRioView(getActivity());
		l.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setOrientation(LinearLayout.VERTICAL);

		setContentView(l);
	}

	public DatabaseTable getTable() {
		return (Database.getInstance(getActivity()).getTable(tableName));
	}

	public RalsaRioView getView() {
		return (view);
	}

	public Activity getActivity() {
		return (activity);
	}

	public void fillTabOpt(TableRecord rec) {

		RalsaRioView list_view = getView();

		String tab_name = rec.getValue("_table");
		// Records without a table or page name add nothing.
		if (tab_name.equals("")) {
			Log.d("ListViewDialog", "fillTabOpt: skipping record with empty TABLE_NAME: " + rec);
			return;
		}

		String opt_name = rec.getValue("_page");
		if (opt_name.equals("")) {
			Log.d("ListViewDialog", "fillTabOpt: skipping record with empty PAGE: " + rec);
			return;
		}

		// An index of -1 means no tab of that name exists yet, so a new list is made, given
		// context-menu support and appended. Otherwise the existing tab at that index is reused.
		int idx = list_view.getTabIndex(tab_name);
		BaseListView tab_view;
		if (idx == -1) {
			tab_view = newListView(getActivity());
			registerForContextMenu(tab_view);
			tab_view.setName(tab_name);
			list_view.addView(tab_view, new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			tab_view = (BaseListView)list_view.getChildAt(idx);
		}

		TabOpt opt = tab_view.getOpt(opt_name);
		// An option is created once per page name within a tab, so later records with the same
		// table and page reuse it.
		if (opt == null) {
			opt = new TableSortOpt(tab_view, opt_name, "_page", opt_name);
			opt.addFilter(new FieldFilter("_table", tab_name));
			tab_view.addOpt(opt);
		}

	}

	public void fillTab(TableRecord parent) {
		if (parent != null) {
			TableRecord[] child_list = parent.getChildList();

			// Depth first: a record's own tab and option are added before those of its children.
			for (int i = 0; i < child_list.length; i++) {
				fillTabOpt(child_list[i]);
				fillTab(child_list[i]);
			}
		}
	}

	public abstract BaseListView newListView(Activity activity);
	
	public void setParentRecord(TableRecord record, String tableName) {

		super.setParentRecord(record, tableName);

		fillTab(record);
		// The bar was built as each list was added: rebuild it with the sub-tabs the records brought.
		view.setDisplayedChild(view.getDisplayedChild());
	}

}
