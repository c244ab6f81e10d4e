/*
 * Shows the rows of one database table as an expandable list. Each group row gets child rows built
 * from wiki data, and a selectable tab option decides which cursor backs the groups. The
 * constructor looks up the table and registers this view as its own listener. initAdapter then
 * picks layouts and field-to-widget mappings by table type and wraps the cursor from
 * newGroupCursor in a ListTreeAdapter. Changing the option or scrolling to the end calls
 * invalidateData, which starts a background RefreshCursorTask; that task queries the option's
 * filter and hands the cursor to RefreshListTask on the UI thread, which swaps it in under lock
 * and unlock. Context menus, quick actions and link taps turn a group row into a TableRecord and
 * dispatch to the current option's menu items by name.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.brilavex.activity.MainActivity;
import com.brilavex.qaction.ActionItem;
import com.brilavex.qaction.QuickAction;
import com.brilavex.ralsario.Perm;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.UserDbTable;
import com.brilavex.ralsario.db.WikiDbTable;
import com.brilavex.ralsario.remote.WikiRefresh;
import com.ralsario.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.acra.ACRA;

/**
 * The view is its own listener for group expansion, child clicks, context menu item clicks,
 * scrolling and quick-action clicks, so all user interaction routes through the methods below.
 */
public class BaseListView extends ExpandableListView
	implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener,
		MenuItem.OnMenuItemClickListener,
		AbsListView.OnScrollListener, 
		QuickAction.OnActionItemClickListener {
	
	public static final String LOG_TAG = BaseListView.class.getSimpleName();

	/**
	 * Set by invalidateData just before a RefreshCursorTask starts, and cleared by that task.
	 * While it is set, further invalidateData calls and adapter shrink or expand calls do nothing,
	 * so at most one refresh query is started at a time.
	 */
	protected boolean invalidated;

	protected Activity activity;

	protected ExpandableListView list;

	protected DatabaseTable table;

	protected FrameLayout header;

	/**
	 * When set, this replaces the table name in getName, and so also in equals.
	 */
	protected String name;

	protected Drawable icon;

	/**
	 * Null until initAdapter gets an open cursor, and null again after close. Methods such as
	 * onCreateContextMenu, onGroupExpand and onActionItemPerformed use it without a null check.
	 */
	public ListTreeAdapter mAdapter;

	/**
	 * Index of the group expanded most recently, or -1 for none. onGroupExpand uses it to collapse
	 * the previous group, and setOpt resets it when the data changes.
	 */
	protected int groupPosition = -1;

	/**
	 * The four mapping arrays are filled by initAdapter according to the table type. Each fields
	 * array is paired index by index with its widgets array, so both must keep the same length and
	 * order.
	 */
	int[] columnWidgets = null;

	String[] columnFields = null;

	int[] subWidgets = null;

	String[] subFields = null;

	protected boolean highlight;

	/**
	 * The current operation selection used for sub-tab groups.
	 * */
	protected volatile TabOpt tab_opt;

	/**
	 * A list of all possible options used for the tabbed interface.
	 * */
	protected Vector opts = new Vector();

	/**
	 * Created lazily by lock(). It guards every cursor swap on mAdapter.
	 */
	protected volatile ReentrantLock cursorLock;

	protected Vector taskList = new Vector();

	protected Location location;

	/**
	 * Used by Html.fromHtml for image tags in wiki text. It starts an HtmlImageTask thread and
	 * blocks the calling thread until the image has been loaded. The returned drawable is null
	 * when loading failed or the wait was interrupted.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			ImageCache ic = new ImageCache(getActivity(), source);
			HtmlImageTask task = new HtmlImageTask(ic);
			try {
				// An interrupt ends the wait early, and the drawable may then still be null.
				task.join();
			} catch (InterruptedException e) {
			}

			return task.bitDw;
		}

	};

	/**
	 * Limit on the number of tab options. invalidateData drops the oldest option once there are
	 * more than this, and 0 would turn the check off. setMaxOpt never stores a value below 1.
	 */
	protected int maxOpt = 9;
	
	
	public BaseListView(Activity activity, String tableName) {
		super(activity);

		this.activity = activity;

		this.setId(R.layout.product_list);

		// Removes the default expand and collapse arrow from group rows.
		this.setGroupIndicator(null);

		activity.registerForContextMenu(this);

		// determine size of screen
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Places the indicator between 34 and 10 pixels from the right edge. For example, a
		// 480-pixel-wide display gives bounds 446 to 470.
		this.setIndicatorBounds(width - 34, width - 10);

		header = new FrameLayout(this.getContext());
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The header is added here, before initAdapter sets any adapter.
		this.addHeaderView(header);

		table = Database.getInstance(activity).getTable(tableName);
		// For an unknown table name, the problem is logged and silently reported, and the view is
		// left without its listeners.
		if (table == null) {
			Log.w(LOG_TAG, "unsupported table: " + tableName);
			ACRA.getErrorReporter().handleSilentException(
					new Exception(LOG_TAG + ": unsupported table: "
							+ tableName));
		} else {

			setOnGroupExpandListener(this);

			setOnChildClickListener(this);

			setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView parent, View view,
						int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView parent) {
				}
			});

			this.setOnScrollListener(this);

			Log.d(LOG_TAG,
					"BaseListView: " + tableName + " ("
							+ this.getMeasuredWidth() + "x"
							+ this.getMeasuredHeight());
		}
	}

	public ExpandableListView getList() {
		return this;
	}

	/**
	 * Options are appended in order. The first enabled option added while none is current becomes
	 * current; later additions never change the selection.
	 */
	public void addOpt(TabOpt opt) {
		opts.add(opt);

		if (getOpt() == null && opt.isEnabled()) {
			setOpt(opt);
		}
	}

	/**
	 * Returns a snapshot array, so callers can loop over it while options are added or removed.
	 */
	public TabOpt[] getOpts() {
		return (TabOpt[]) opts.toArray(new TabOpt[opts.size()]);
	}

	/**
	 * Only an option whose name differs from the current one causes any change. Before an adapter
	 * exists, the option is just recorded and newGroupCursor reads it later. After that, the
	 * expanded group is collapsed on a later UI pass, groupPosition is reset, and a data refresh
	 * starts.
	 */
	public void setOpt(TabOpt opt) {
		TabOpt tab_opt = this.tab_opt;

		if (this.tab_opt == null
				|| !this.tab_opt.getName().equals(opt.getName())) {
			this.tab_opt = opt;

			// invalidate once an adapter is loaded.
			if (opt != null && getCursorAdapter() != null) {
				post(new CollapseTask(groupPosition));
				groupPosition = -1;

				invalidateData();
			}
		}
	}
	
	/**
	 * With no option selected, rows are sorted by "_create" through a FieldSort. Otherwise
	 * invalidateCursor is called on the option before getCursor, and that order must be kept.
	 */
	public Cursor newGroupCursor() {
		Cursor cursor;
		TabOpt opt = getOpt();

		if (opt == null) {
			FieldSort filter = new FieldSort("_create");
			cursor = filter.getCursor(getTable());
			if (Log.isLoggable(LOG_TAG, Log.DEBUG))
				Log.d(LOG_TAG, "newGroupCursor: opt == null, table == "
						+ getTable().getName());
		} else {
			opt.invalidateCursor();
			cursor = opt.getCursor(getTable());
			if (Log.isLoggable(LOG_TAG, Log.DEBUG))
				Log.d(LOG_TAG, "newGroupCursor: opt == " + opt.getName()
						+ ", table == " + getTable().getName());
		} 
		
		return cursor;
	}

	public TabOpt getOpt() {
		return tab_opt;
	}

	/**
	 * Linear search by exact name. The first match wins when names repeat, and the result is null
	 * when nothing matches.
	 */
	public TabOpt getOpt(String name) {
		TabOpt opt_list[] = getOpts();
		for (int i = 0; i < opt_list.length; i++) {
			if (opt_list[i].getName().equals(name))
				return (opt_list[i]);
		}

		return null;
	}

	/**
	 * Detaches the cursor under the lock; CursorTreeAdapter.changeCursor(null) closes the previous
	 * cursor. Clearing mAdapter afterwards makes repeated calls do nothing.
	 */
	public void close() {
		if (mAdapter != null) {
			lock();
			mAdapter.changeCursor(null);
			unlock();
			mAdapter = null;
		}
	}

	/**
	 * Falls back to the table's own name when none was set.
	 */
	public String getName() {
		return (name != null ? name : table.getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return (icon);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public FrameLayout getHeader() {
		return (header);
	}

	public DatabaseTable getTable() {
		return (table);
	}

	public void setHighlight(boolean b) {
		highlight = b;
	}

	/**
	 * Only the group part of the packed position is used, even when a child was long-pressed. The
	 * group row becomes a TableRecord, and initMenu lets the option rebuild its menu items. Each
	 * visible item is then added to the menu, and its MenuItem is stored back so onMenuItemClick
	 * can find it by identity.
	 */
	public void onCreateContextMenu(ContextMenu menu) {
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) getContextMenuInfo();

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

		// group item clicked
		Cursor cursor = mAdapter.getGroup(group);

		TableRecord rec = new TableRecord(getTable());
		rec.setCursorValues(cursor);
		initMenu(menu, rec);

		TabOpt opt = getOpt();
		TabOptMenu items[] = opt.getMenuItems();

		int i;
		for (i = 0; i < items.length; i++) {
			if (!items[i].isVisible())
				continue;

			MenuItem item = menu.add(items[i].getName());
			item.setOnMenuItemClickListener(this);

			items[i].setMenuItem(item);
		}

	}

	/**
	 * The menu argument is not used here; this just passes the record on to onCreateActions.
	 */
	public void initMenu(ContextMenu menu, TableRecord rec) {
		onCreateActions(rec);
	}

	/**
	 * Requires a current option, because getOpt() is dereferenced without a check.
	 */
	public void onCreateActions(TableRecord rec) {

		// Create new action.
		TabOpt opt = getOpt();
		opt.initMenuItems();

	}

	/**
	 * Finds the option's menu item whose stored MenuItem is this exact object, reads the group
	 * from the menu info, and dispatches by the item's name. It returns false when there is no
	 * option, no items or no match.
	 */
	public boolean onMenuItemClick(MenuItem item) {

		TabOpt opt = getOpt();
		if (opt == null) {
			Log.w(LOG_TAG, "onContextItemSelected: null TabOpt instance");
			return (false);
		}

		TabOptMenu[] items = opt.getMenuItems();
		if (items == null || items.length == 0) {
			Log.d(LOG_TAG, "onContextItemSelected: null menu items");
			return (false);
		}

		int i;
		for (i = 0; i < items.length; i++) {
			if (items[i].getMenuItem() != item)
				continue;

			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item
					.getMenuInfo();
			int itemId = item.getItemId();
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			return (onActionItemPerformed(items[i].getName(), group));
		}

		return (false);
	}

	/**
	 * The action id is passed on as the group position, so the option's action items must carry
	 * their group index as their id.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		ActionItem actionItem = source.getActionItem(pos);
		onActionItemPerformed(actionItem.getTitle(), actionId);
	}

	/**
	 * Builds a record from the group row, then runs onClick on the first menu item whose name
	 * matches the action ignoring case. For example, "Delete" matches an item named "delete". It
	 * returns false when nothing matches.
	 */
	public boolean onActionItemPerformed(String action, int group) {

		// group item clicked
		Cursor cursor = mAdapter.getGroup(group);

		TableRecord rec = new TableRecord(getTable());
		rec.setCursorValues(cursor);

		TabOpt opt = getOpt();
		if (opt == null) {
			Log.d(LOG_TAG, "onContextItemSelected: null opt");
			return (false);
		}

		TabOptMenu items[] = opt.getMenuItems();
		if (items == null || items.length == 0) {
			Log.d(LOG_TAG, "onContextItemSelected: null menu items");
			return (false);
		}

		for (int i = 0; i < items.length; i++) {

			if (items[i].getName().equalsIgnoreCase(action)) { 
				// the desired menu item has been found.
				items[i].onClick(rec);
				return (true);
			}
		}

		return (false);
	}

	/**
	 * Only the User, Barcode and Wiki table types set layouts and mappings. For any other type,
	 * both layouts stay 0 and the field arrays keep whatever they held before.
	 */
	public void initAdapter() {
		int groupLayout = 0;
		int subLayout = 0;

		// Now create a simple cursor adapter and set it to display

		if (table instanceof UserDbTable) {
			groupLayout = R.layout.user_row;
			subLayout = R.layout.wiki_child_row;

			columnFields = new String[] {
					"userName",
					"_create", 
					"contactName"
					};

			columnWidgets = new int[] {
					R.id.urow_user_name, R.id.urow_user_publish_time,
					R.id.urow_user_excerpt };
			
			subFields = new String[] {
					"wikiText"
					};
			subWidgets = new int[] { 
					R.id.wrow_wiki_text 
			};

		} else if (table instanceof BarcodeDbTable) {
			groupLayout = R.layout.product_row;
			subLayout = R.layout.wiki_child_row;

			columnWidgets = new int[] { R.id.product_row_product_small_icon,
					R.id.product_row_name, R.id.prow_product_price,
					R.id.prow_product_price_code, R.id.prow_product_table,
					R.id.prow_product_type, R.id.prow_product_date,
					R.id.prow_vendor, R.id.prow_code_type };
			// Nine fields map to nine widgets. Column names come from the table, except the
			// literal "_table". The first widget is an ImageView, so its value goes through
			// setViewImage as an image source.
			columnFields = new String[] { getTable().getColumnName(
					BarcodeDbTable.PRODUCT_SMALL_ICON), getTable().getColumnName(
					BarcodeDbTable.PRODUCT),

			getTable().getColumnName(BarcodeDbTable.PRODUCT_PRICE),
					getTable().getColumnName(BarcodeDbTable.PRODUCT_PRICE_CODE),
					"_table",

					getTable().getColumnName(BarcodeDbTable.PRODUCT_TYPE),
					getTable().getColumnName(BarcodeDbTable.PRODUCT_DATE),
					getTable().getColumnName(BarcodeDbTable.VENDOR),
					getTable().getColumnName(BarcodeDbTable.CODE_TYPE) };

			subFields = new String[] { 
					"wikiText" 
			};
			subWidgets = new int[] { 
					R.id.wrow_wiki_text
			};
			
		} else if (table instanceof WikiDbTable) {

			groupLayout = R.layout.wiki_row;
			subLayout = R.layout.wiki_child_row;

			columnFields = new String[] {
					"wikiName",
					"_create",
					"wikiExcerpt"
									};
			columnWidgets = new int[] { 
					R.id.wrow_wiki_name,
					R.id.wrow_wiki_publish_time,
					R.id.wrow_wiki_excerpt
			};
			
			subFields = new String[] { 
					"wikiText"
			};
			subWidgets = new int[] { 
					R.id.wrow_wiki_text 
			};

		}

		// The lock is held while the cursor is created and the adapter is set, the same lock
		// RefreshListTask takes to swap cursors.
		lock();
		try {
			Cursor cursor = newGroupCursor();
			// A null or closed cursor leaves mAdapter as it was, and no adapter is set.
			if (cursor != null && !cursor.isClosed()) {
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "initAdapter: new ListTreeAdapter["
							+ getTable().getName() + "]: columnFields "
							+ columnFields);
					Log.d(LOG_TAG, "initAdapter: new ListTreeAdapter["
							+ getTable().getName() + "]: subFields " + subFields);
				}

				mAdapter = new ListTreeAdapter(this.getContext(), cursor,
						groupLayout, 
						subLayout, columnFields,
						columnWidgets, 
						subFields, 
						subWidgets
						);

				setAdapter(mAdapter);
			}

			if (cursor != null && !cursor.isClosed() && Log.isLoggable(LOG_TAG, Log.DEBUG))
				Log.d(LOG_TAG, "initAdapter: " + getName() + " [x"
						+ cursor.getCount() + " records]");

		} catch (Exception err) {
			// Any failure is reported silently and logged instead of being thrown. unlock then
			// runs after the catch, so the lock is released.
			ACRA.getErrorReporter().handleSilentException(err);

			Log.e(LOG_TAG, "ListTreeAdapter: " + getName(), err);
		}
		unlock();

	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}

			@Override
			public void onChanged() {
				super.onChanged();
			}

		});
		super.setAdapter(adapter);
	}

	public Activity getActivity() {
		return activity;
	}

	public CursorTreeAdapter getCursorAdapter() {
		return mAdapter;
	}

	/**
	 * Removes at most one option per call, the oldest. For example, 10 options with the default
	 * limit of 9 lose the first one. A refresh thread starts only when an option is selected and
	 * no refresh is already pending; RefreshCursorTask starts itself in its constructor.
	 */
	public void invalidateData() {
		if (getMaxOpt() != 0 && opts.size() > getMaxOpt()) {
			removeTab((TabOpt) opts.firstElement());
		}

		TabOpt opt = getOpt();
		if (opt != null) {
			if (!invalidated) {
				invalidated = true;
				new RefreshCursorTask(this);
			}
		}

	}

	public void invalidatePosition(int position) {
		if (mAdapter != null) {
			Cursor groupCursor = mAdapter.getCursor();
			if (groupCursor != null) {
				Log.d(LOG_TAG, "invalidatePosition: would of created new cursor for " + position);
			}
		}

	}

	public int getGroupPosition() {
		return groupPosition;
	}

	/**
	 * If the removed option was current, the first remaining option becomes current, so at least
	 * one must remain, because firstElement throws on an empty vector. Otherwise setOpt gets the
	 * current option back, and its unchanged name makes that call do nothing.
	 */
	public void removeTab(TabOpt opt) {
		TabOpt curOpt = getOpt();

		opts.remove(opt);
		if (curOpt != null && curOpt.getName() == opt.getName()) {
			// current tab was just deleted.
			setOpt((TabOpt) opts.firstElement());
		} else {
			setOpt(curOpt);
		}
	}

	/**
	 * Expanding the already recorded group again does nothing. Otherwise the previous group is
	 * collapsed after this callback returns; the initial -1 is ignored by CollapseTask. The new
	 * group's row is then turned into a record and passed to WikiRefresh.refresh.
	 */
	@Override
	public void onGroupExpand(int groupPos) {
		int curPos = this.groupPosition;

		if (groupPos != groupPosition) {
			post(new CollapseTask(curPos));

			groupPosition = groupPos;

			TableRecord rec;
			Cursor groupCursor = mAdapter.getGroup(groupPos);

			rec = new TableRecord(getTable());
			rec.setCursorValues(groupCursor);

			WikiRefresh.refresh(rec);

		}
	}

	public class CollapseTask implements Runnable {
		private int group;

		public CollapseTask(int group) {
			this.group = group;
		}

		@Override
		public void run() {

			// The bounds check lets an index that went stale after a data change be ignored
			// instead of failing.
			if (group >= 0 && group < getCount() && isGroupExpanded(group))
				collapseGroup(group);

		}
	};

	public void setMaxOpt(int maxOpt) {
		// Values below 1 are clamped, so 0 or -5 both store 1.
		this.maxOpt = Math.max(1, maxOpt);
	}

	public int getMaxOpt() {
		return (this.maxOpt);
	}

	/**
	 * A custom cursor tree adapter.
	 */
	public class ListTreeAdapter extends SimpleCursorTreeAdapter {
		/**
		 * Row limit last passed to the option through setMax. It starts at 0, so the first expand
		 * call always raises it.
		 */
		protected int listMax;

		public static final String LOG_TAG = "ListTreeAdapter";

		public ListTreeAdapter(Context context, Cursor cursor, int groupLayout,
				int childLayout, String[] groupFrom, int[] groupTo,
				String[] childrenFrom, int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo,
					childLayout,
					childrenFrom, childrenTo);
		}

		@Override
		public void setChildrenCursor(int position, Cursor groupCursor) {

			super.setChildrenCursor(position, groupCursor);
		}
		
		/**
		 * Constructs wiki text based solely on the group cursor.
		 * */
		public String newWikiText(Cursor parent) {
			// The "_db" column index is taken from the current option's cursor and then read from
			// parent, so both cursors must share a column layout. Each known table builds its own
			// HTML block.
			String dbname = parent.getString(getOpt().getCursor(
					getTable()).getColumnIndex("_db"));
			String text = "";

			if (dbname.equals("User")) {
				text += "<div style=\"background : #333; color : #fff;\">";
				text += "<h2>"
						+ parent.getString(UserDbTable.CONTACT_NAME)
						+ "</h2>";
				// Each optional line is added only when its value is non-blank after trimming.
				if (!parent.getString(UserDbTable.USER_NAME).trim().equals("")) {
					text += "Email: "
							+ parent.getString(UserDbTable.USER_NAME)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.CONTACT_ADDRESS).trim().equals("")) {
					text += "Address: "
							+ parent.getString(UserDbTable.CONTACT_ADDRESS)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.CONTACT_HOME_PHONE).trim().equals("")) {
					text += "Phone: "
							+ parent.getString(UserDbTable.CONTACT_HOME_PHONE)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.CONTACT_MOBILE_PHONE).trim().equals("")) {
					text += "Phone: "
							+ parent.getString(UserDbTable.CONTACT_MOBILE_PHONE)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.USER_URL).trim().equals("")) {
					text += "Phone: "
							+ parent.getString(UserDbTable.USER_URL)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.USER_MOTTO).trim().equals("")) {
					text += "Note: "
							+ parent.getString(UserDbTable.USER_MOTTO)
							+ "<br>";
				}
				if (!parent.getString(UserDbTable.USER_CLASS).trim().equals("")) {
					text += "Organization: "
							+ parent.getString(UserDbTable.USER_CLASS)
							+ "<br>";
				}
				
				text += parent.getString(UserDbTable.USER_SHOW_COMMENTS);

				text += "</div>";
			} else if (dbname.equals("Barcode")) {
				text += "<div style=\"background: #666666;\">";

				// Falls back to the description when the content is null or empty. Text longer
				// than 512 characters is cut, so a 600-character value becomes its first 512
				// characters followed by "..".
				String desc = parent.getString(BarcodeDbTable.PRODUCT_CONTENT);
				if (desc == null || desc.equals(""))
					desc = parent.getString(BarcodeDbTable.PRODUCT_DESC);
				if (desc.length() > 512) {
					desc = desc.substring(0, 512) + "..";
				}
				
				text += "<span style=\"color: #fff; font-size: 10px;\">"
								+ desc + "</span>";

				text += "</div>";
			} else if (dbname.equals("Wiki")) {
				text += "<div style=\"background: #333333;\">";
				text += parent.getString(WikiDbTable.WIKI_TEXT);
				text += "</div>";
			}
			
			// Each known table adds a div, so only an unrecognised "_db" value leaves the text
			// short enough to get the fallback message.
			if (text.length() < 3)
				text = "No information available.";

			return (text);
		}

		/**
		 * Builds a wiki record in memory from the group row. The id comes from column 0, the page
		 * id from "_pageid", the name and "_table" depend on the source table, and the text comes
		 * from newWikiText. The record's cursor is returned as the child data.
		 */
		protected Cursor newWikiCursor(Cursor groupCursor) {
			
			String dbname = groupCursor.getString(groupCursor.getColumnIndex("_db"));
			String key = groupCursor.getString(groupCursor.getColumnIndex("_pageid"));
			String id = groupCursor.getString(0);
			
			TableRecord data = Database.getInstance(getActivity()).getTable("Wiki").newRecord(id);
			data.setValue("_pageid", key);
			if (dbname.equals("Barcode")) {
				data.setValue("_table", "Barcode");
				data.setValue(WikiDbTable.WIKI_NAME, groupCursor
						.getString(BarcodeDbTable.PRODUCT));
			} else if (dbname.equals("User")) {
				data.setValue("_table", "User");
				data.setValue(WikiDbTable.WIKI_NAME, groupCursor
						.getString(UserDbTable.USER_NAME));
			}

			data.setValue(WikiDbTable.WIKI_TEXT, newWikiText(groupCursor) );

			return (data.getCursor());

		}

		/**
		 * Barcode rows first look for a "New" page with the row's page id and fall back to a built
		 * record when none is found. Rows from other tables use the wiki table's record for the
		 * group row.
		 */
		protected Cursor getWikiChildrenCursor(Cursor groupCursor) {

			Cursor cursor = null;
			DatabaseTable wikiTable = Database.getInstance(getActivity())
					.getTable("Wiki");

			String dbname = groupCursor.getString(groupCursor.getColumnIndex("_db"));
			if (dbname.equals("Barcode")) {

			
				cursor = wikiTable.getPageCursor("New", 
						groupCursor.getString(groupCursor
						.getColumnIndex("_pageid")));
		
				if (cursor == null || cursor.getCount() == 0) {
					cursor = newWikiCursor(groupCursor);
				}
			}

			if (cursor == null) {
				TableRecord self = wikiTable.getRecord(groupCursor);
				cursor = self.getCursor();
			}

			return (cursor);

		}

		/**
		 * The adapter calls this for each group it expands. Wiki rows use their own wiki record,
		 * and every other row gets a freshly built cursor on each call.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			DatabaseTable wikiTable = Database.getInstance(getActivity())
					.getTable("Wiki");

			String dbname = groupCursor.getString(groupCursor.getColumnIndex("_db"));
			Log.d(LOG_TAG, "getChildrenCursor: database " + dbname);

			Cursor cursor;
			if (dbname.equals("Wiki")) {
				TableRecord self = wikiTable.getRecord(groupCursor);
				cursor = self.getCursor();
			} else {
				// group data is from user/barcode and is remote.
				cursor = newWikiCursor(groupCursor);
			}


			return (cursor);
		}

		@Override
		protected void setViewImage(ImageView v, String value) {
			// The value is treated as an image source, and ImageCache sets the drawable on the
			// view.
			ImageCache ic = new ImageCache(getActivity(), value);
			ic.setImageDrawable(v);
		}

		@Override
		public void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			super.bindChildView(view, context, cursor, isLastChild);
		}

		@Override
		public void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			super.bindGroupView(view, context, cursor, isExpanded);
		}

		/**
		 * Chooses formatting by widget id. Wiki text is rendered as HTML with images and gets a
		 * link listener, bypassing the base class. Publish times are read as seconds: "1000000"
		 * becomes 1,000,000,000 milliseconds and is formatted as "MMM dd, yyyy". An empty, zero or
		 * non-numeric time shows "n/a".
		 */
		@Override
		public void setViewText(TextView v, String text) {
			switch (v.getId()) {
			case R.id.wrow_wiki_text:
				// With auto-linking off, only links from the HTML become URL spans, and
				// LinkListener reads those through getUrls.
				v.setAutoLinkMask(0);

				v.setText(Html.fromHtml(text, imgGetter, null));
				v.setOnClickListener(new LinkListener(v));
				return;
			case R.id.wrow_wiki_excerpt:
				v.setAutoLinkMask(0);
				break;
			case R.id.wrow_wiki_publish_time:
				try {
					if (!text.equals("")) {
						long stamp = (Long.valueOf(text) * 1000);
						if (stamp != 0) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"MMM dd, yyyy");
							Date date = new Date(stamp);
							text = dateFormat.format(date);
							v.setText(text);
							return;
						}
					}
				} catch (NumberFormatException num_err) { 
					Log.w(LOG_TAG, "setViewText: " + text, num_err);
				}
				text = "n/a";
				break;
			}

			super.setViewText(v, (text == null ? "n/a" : text));

			return;
		}

		public class LinkListener implements OnClickListener {

			protected TextView mText;

			public LinkListener(TextView text) {
				mText = text;
			}

			@Override
			public void onClick(View v) {
				TabOpt opt = getOpt();

				URLSpan urls[] = mText.getUrls();

				Vector u = new Vector();
				int i;
				URLSpan span;

				for (i = 0; i < urls.length; i++) {
					span = urls[i];

					String url = span.getURL();
					// Both the prefix check and the duplicate check run before a link is kept, so
					// each URL is added once.
					if (!url.toLowerCase().startsWith("http://")
							&& !url.toLowerCase().startsWith("https://"))
						continue;

					if (u.contains(url))
						continue;

					u.add(url);
				}

				for (i = 0; i < u.size(); i++) {
					String url = (String) u.elementAt(i);
					String mlink;

					if (url.toLowerCase().startsWith("http://")) {
						mlink = url.substring(7);
					} else if (url.toLowerCase().startsWith("https://")) {
						mlink = url.substring(8);
					} else
						continue;

					int idx = mlink.indexOf('?');
					if (idx != -1) {
						mlink = mlink.substring(0, idx);
					}

					mlink = mlink.replaceAll("/", " ");
					opt.insert(new WebLinkMenuItem(BaseListView.this, mlink, url));
				}

				showContextMenuForChild(v);
			}

		}

		/**
		 * Copies the group row into a record when created; getGroupView creates it right after the
		 * base class binds that row. A click rebuilds the option's actions and shows them in a
		 * QuickAction anchored to the tapped view.
		 */
		public class ActionListener implements OnClickListener {

			protected int group;

			protected TableRecord record;

			public ActionListener(int group, Cursor cursor) {
				this.group = group;

				record = new TableRecord(getTable());
				record.setCursorValues(cursor);
			}

			@Override
			public void onClick(View v) {
				QuickAction q = new QuickAction(BaseListView.this.getContext());
				
				// Create new action.
				onCreateActions(record);

				q.setActionItems(getOpt().getActionItems(group));
				q.setOnActionItemClickListener(BaseListView.this);
				q.setAnimStyle(1);
				q.show(v);
			}
		}

		/**
		 * If the group cursor was closed, a new one is made with newGroupCursor and installed
		 * before binding. An IllegalStateException during binding is reported, and the convertView
		 * or an unbound new view is used instead. Only layouts with the small icon widget get an
		 * ActionListener.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view;

			Cursor cursor = getCursor();
			if (cursor != null && cursor.isClosed()) {
				// cursor was closed for some reason.
				cursor = newGroupCursor();
				if (cursor != null)
					setGroupCursor(cursor);

				Log.d(LOG_TAG, "getGroupView[" + groupPosition
						+ "]: established new cursor.");
			}

			try {
				view = super.getGroupView(groupPosition, isExpanded,
						convertView, parent);
			} catch (IllegalStateException ill_err) {
				ACRA.getErrorReporter().handleSilentException(ill_err);
				view = (convertView != null) ? convertView
						: newGroupView(getContext(), cursor, isExpanded, parent);
				Log.e(LOG_TAG, "getGroupView: position " + groupPosition,
						ill_err);
			}

			ImageView btn = (ImageView) view
					.findViewById(R.id.product_row_product_small_icon);
			if (btn != null) {
				btn.setOnClickListener(new ActionListener(groupPosition,
						cursor));
			}

			return (view);
		}

		public int getGroupCount() {
			return super.getGroupCount();
		}

		public Cursor getGroup(int groupPosition)
		{
			return super.getGroup(groupPosition);
		}

		/**
		 * Only lowers the limit, and a total equal to the current limit still re-applies it.
		 * Nothing happens while a refresh is pending, so such a request is dropped and listMax
		 * stays unchanged.
		 */
		public void shrink(int total) {
			if (listMax < total)
				return;

			TabOpt opt = getOpt();
			if (opt != null && !invalidated) {
				this.listMax = total;
				opt.setMax(total);
				invalidateData();
			}
		}

		/**
		 * Only raises the limit. For example, with listMax at 20, expand(30) sets 30 and a later
		 * expand(25) is ignored. Like shrink, it does nothing while a refresh is pending.
		 */
		public void expand(int total) {
			if (listMax >= total)
				return;

			TabOpt opt = getOpt();
			if (opt != null && !invalidated) {
				this.listMax = total;
				opt.setMax(total);
				invalidateData();
			}
		}

		/**
		 * Loads a cursor for the record id in params[0] off the UI thread. onPostExecute then
		 * installs it as the children of the given group on the UI thread.
		 */
		public class ChildrenCursorRefresh extends
				AsyncTask<String, Void, Cursor> {

			private int mGroupPosition;

			public ChildrenCursorRefresh(int groupPosition) {
				mGroupPosition = groupPosition;
			}

			protected Cursor doInBackground(String... params) {
				String recId = params[0];
				return getTable().getCursor(recId);

			}

			protected void onPostExecute(Cursor childrenCursor) {
				setChildrenCursor(mGroupPosition, childrenCursor);
			}
		};

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Tapping a child opens the context menu for that child view.
		return (showContextMenuForChild(v));
	}

	/**
	 * Adds a TableSortOpt for the record's "_page" value when no option has that name and the
	 * value is not blank. addOpt selects it only if no option is current yet.
	 */
	public void verifyTab(TableRecord rec) {
		String title = rec.getValue("_page");

		TabOpt tabs[] = getOpts();
		int j;
		for (j = 0; j < tabs.length; j++) {
			if (tabs[j].getName().equals(title))
				break;
		}
		if (j == tabs.length && !title.trim().equals("")) {
			TabOpt newOpt = new TableSortOpt(BaseListView.this, 
					title, "_page", title);
			addOpt(newOpt);
		}
	}

	/**
	 * The thread starts itself in its constructor. bitDw is volatile because it is written here
	 * and read by the thread that waited in join.
	 */
	public class HtmlImageTask extends Thread {
		public ImageCache cache;

		public volatile BitmapDrawable bitDw = null;

		public HtmlImageTask(ImageCache cache) {
			this.cache = cache;

			start();
		}

		public void run() {
			bitDw = cache.getDrawable();
			if (bitDw != null) {
				// Html image spans need bounds, so the drawable is given its intrinsic size.
				bitDw.setBounds(0, 0, bitDw.getIntrinsicWidth(),
						bitDw.getIntrinsicHeight());
			}
		}

	}

	/**
	 * Runs the option's filter query off the UI thread. The pending flag is cleared before the UI
	 * swap is posted, so a new invalidateData can start another refresh while this swap is still
	 * waiting.
	 */
	public class RefreshCursorTask extends Thread {

		protected BaseListView list_view;

		public RefreshCursorTask(BaseListView list_view) {
			this.list_view = list_view;

			start();
		}

		@Override
		public void run() {
			CursorTreeAdapter adapter;

			adapter = list_view.getCursorAdapter();
			if (adapter == null) {
				invalidated = false;
				return;
			}

			TabOpt opt = BaseListView.this.getOpt();
			// Requires a current option; invalidateData only starts this task when one is set.
			Cursor cursor = opt.getFilter().getCursor(getTable());

			invalidated = false;

			getActivity().runOnUiThread(new RefreshListTask(list_view,
					cursor, adapter));
		}
	}

	public class RefreshListTask implements Runnable {

		protected volatile BaseListView list_view;

		protected volatile Cursor cursor;

		protected volatile CursorTreeAdapter adapter;

		public RefreshListTask(BaseListView list_view, Cursor cursor,
				CursorTreeAdapter adapter) {
			this.list_view = list_view;
			this.cursor = cursor;
			this.adapter = adapter;
		}

		/**
		 * Swaps the cursor under the lock; changeCursor closes the previous one. MainActivity is
		 * notified even when there was no cursor or adapter to swap.
		 */
		public void run() {

			if (cursor != null && adapter != null) {
				lock();
				try {
					adapter.changeCursor(cursor);
				} finally {
					unlock();
				}
			}

			MainActivity.invalidateData(BaseListView.this);

		}

	}

	/**
	 * Both methods synchronize on the view so the lock is created only once. Calls must be paired
	 * on the same thread, because a ReentrantLock can only be released by the thread that holds
	 * it.
	 */
	public synchronized void lock() {
		if (cursorLock == null) {
			cursorLock = new ReentrantLock();
		}
		cursorLock.lock();
	}

	public synchronized void unlock() {
		if (cursorLock != null)
			cursorLock.unlock();
	}

	/**
	 * Two views are equal when their getName values match, whatever their tables or options.
	 */
	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof BaseListView)) {
			BaseListView v = (BaseListView) obj;
			if (v.getName().equals(getName())) {
				return (true);
			}
		}

		return (false);
	}

	@Override
	public void onScroll(AbsListView lw, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		final int itemId = lw.getId();
		// Expand the list once the last item is visible.
		if (Perm.hasPerm("list-expand")) {
			
			// When the last visible item reaches the total, the list asks for one more screenful.
			// For example, first item 12 with 8 visible out of 20 gives 20, so expand(28) is
			// called.
			final int lastItem = firstVisibleItem + visibleItemCount;			
			if(lastItem == totalItemCount) {
				
				expand(totalItemCount + visibleItemCount);
				
			}
			
		}

	}
	
	/**
	 * Resets the row limit to the option's minimum, unless that minimum is 0.
	 */
	public void shrink() {
		if (mAdapter != null) {
			TabOpt opt = getOpt();
			if (opt != null) {
				int total = opt.getMin();

				if (total != 0) {
					mAdapter.shrink(total);
				}
			}
		}
	}
	
	/**
	 * Does nothing until initAdapter has created the adapter.
	 */
	public void expand(int total) {
		if (mAdapter != null) {
			mAdapter.expand(total);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/* unused */
	}


	
	@Override
	public boolean onGenericMotionEvent(MotionEvent e) {
		return super.onGenericMotionEvent(e);
	}

}
