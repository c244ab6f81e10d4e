/*
 * Builds SQL queries from a tree of filters. Each node has a mode, a field, a value and a list of
 * nested filters in crit. getFilterScope, getOrder, getLimit and getDistinctScope walk that tree
 * to collect equality pairs, order terms, the largest limit and the distinct columns. getCursor
 * turns these into one select with bound values and wraps the result in a CursorCache. getCount
 * and getSum reuse only the equality pairs, for aggregate queries over the same rows.
 */
package com.brilavex.ralsario.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FilterCriteria implements TableFilter, Comparable {

	/**
	 * Depending on mode, this is the scope key, the sort column or the distinct column.
	 */
	protected String filterField;

	protected String filterValue;

	protected int mode;

	/**
	 * Nested filters. getLimit and getDistinctScope cast each entry to FilterCriteria, so entries
	 * must be of that class.
	 */
	public Vector crit = new Vector();

	public static final String LOG_TAG = "FilterCriteria";

	public FilterCriteria() {
		// Mode NONE adds no scope, order, limit or distinct column of its own.
		this(NONE);
	}

	public FilterCriteria(int mode) {
		this.mode = mode;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

	public String getFilterField() {
		return (this.filterField);
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public String getFilterValue() {
		return (this.filterValue);
	}

	public void addFilter(TableFilter f) {
		crit.add(f);
	}

	public void removeFilter(TableFilter f) {
		crit.remove(f);
	}

	/**
	 * The node's own pair goes in first and nested pairs after, so a nested filter naming the same
	 * field replaces its value. A SCOPE node whose value is null adds nothing.
	 */
	public HashMap getFilterScope() {
		HashMap map = new HashMap();

		if (mode == SCOPE && getFilterValue() != null) {
			map.put(getFilterField(), getFilterValue());
		}

		for (int i = 0; i < crit.size(); i++) {
			TableFilter c = (TableFilter) crit.elementAt(i);
			map.putAll(c.getFilterScope());
		}

		return (map);
	}

	/**
	 * Counts only nested filters and keeps the largest. With none it returns 0, which getCursor
	 * treats as no limit.
	 */
	public int getLimit() {
		int limit = 0;

		for (int i = 0; i < crit.size(); i++) {
			FilterCriteria c = (FilterCriteria) crit.elementAt(i);
			limit = Math.max(c.getLimit(), limit);
		}

		return (limit);
	}

	/**
	 * Nested UNIQUE fields come first and this node's own field last. For example, a nested UNIQUE
	 * on a under a UNIQUE node on b gives [a, b].
	 */
	public Vector getDistinctScope() {
		Vector fields = new Vector();

		for (int i = 0; i < crit.size(); i++) {
			FilterCriteria c = (FilterCriteria) crit.elementAt(i);
			if (c.getMode() == UNIQUE)
				fields.add(c.getFilterField());
		}

		if (getMode() == UNIQUE) {
			fields.add(getFilterField());
		}

		return (fields);
	}

	/**
	 * Only nested filters contribute here; FieldSort overrides this to put its own term in front.
	 */
	public Vector getOrder() {
		Vector v = new Vector();

		for (int i = 0; i < crit.size(); i++) {
			TableFilter c = (TableFilter) crit.elementAt(i);
			v.addAll(c.getOrder());
		}

		return (v);
	}

	/**
	 * Joins the terms with commas, so [name, stamp desc] gives "name,stamp desc". With no terms it
	 * returns null, so getCursor leaves out order by.
	 */
	public String getOrderSql() {
		Vector v = getOrder();

		String ret_sql = "";
		for (int i = 0; i < v.size(); i++) {
			if (i != 0) {
				ret_sql += ",";
			}
			ret_sql += (String) v.elementAt(i);
		}

		if (ret_sql.equals(""))
			ret_sql = null;

		return (ret_sql);
	}

	public CursorCache getCursor(DatabaseTable table) {
		String f_sql = null;
		Vector f_val = null;

		// Each key and its value are appended in the same pass, so the ? placeholders line up with
		// f_val in the map's iteration order.
		HashMap scope = getFilterScope();
		Iterator it = scope.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();

			if (f_sql == null) {
				f_sql = "";
			} else {
				f_sql += " and ";
			}
			f_sql += pairs.getKey() + "=?";

			if (f_val == null)
				f_val = new Vector();
			f_val.add(pairs.getValue());

			// This only empties the local map built just above.
			it.remove();
		}

		String o_sql = getOrderSql();

		String l_sql = null;
		int limit = getLimit();
		if (limit > 0) {
			// SQLite reads "0,N" as offset 0 and at most N rows.
			l_sql = "0," + limit;
		}

		String f_ar[] = null;
		if (f_val != null)
			f_ar = (String[]) f_val.toArray(new String[f_val.size()]);

		String dis_sql = null;
		// With distinct columns the select lists only those, as in "select distinct a,b from T";
		// otherwise it selects every column.
		Vector dis_fields = getDistinctScope();
		if (dis_fields.size() > 0) {
			dis_sql = "distinct ";
			for (int i = 0; i < dis_fields.size(); i++) {
				if (i != 0)
					dis_sql += ",";
				dis_sql += dis_fields.elementAt(i);
			}
		}

		String sql = "select ";
		if (dis_sql != null)
			sql += dis_sql;
		else
			sql += "*";
		sql += " from " + table.getName();
		if (f_sql != null) {
			sql += " where " + f_sql;
		}
		if (o_sql != null) {
			sql += " order by " + o_sql;
		}
		if (l_sql != null) {
			sql += " limit " + l_sql;
		}
		Cursor cursor;
		// A query error is logged and gives null, the same result as a null cursor.
		try {
			cursor =  Database.getInstance(table.getActivity()).query(sql, f_ar);
		}catch (SQLiteException e) {
			Log.d(LOG_TAG, "getCursor: " + table.getName(), e);
			return (null);
		}

		if (cursor == null)
			return(null);
		// The last argument is never below 20: a limit of 5 gives 20 and a limit of 50 gives 50.
		return new CursorCache(table, cursor, Math.max(20, getLimit()));
	}

	public int getCount(DatabaseTable table) {
		int i;

		// Uses the same scope pairs as getCursor but ignores order, limit and distinct. Values are
		// bound as text through String.valueOf.
		String sql = "select count(*) from " + table.getName();
		String clause = "";
		Vector args = new Vector();
		HashMap scope = getFilterScope();
		Iterator it = scope.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();

			if (clause.equals("")) {
				clause += " where ";
			} else {
				clause += " and ";
			}
			clause += pairs.getKey() + " = ?";
			args.add(String.valueOf(pairs.getValue()));
		}
		sql += clause;

		String args_ar[] = null;
		if (args.size() > 0)
			args_ar = (String[]) args.toArray(new String[args.size()]);

		try {
		Cursor cursor =  Database.getInstance(table.getActivity()).query(sql, args_ar);
		if (cursor == null)
			return 0;
		// count(*) always yields one row, read from column 0.
		cursor.moveToFirst();
		i = cursor.getInt(0);
		cursor.close();}catch (SQLiteException sql_err) {
			Log.d(LOG_TAG, "getCount: " + table.getName(), sql_err);
			return (0);
		}

		System.out.println("DEBUG: getCount: " + table.getName() + " - "
				+ i + " total records.");
		return (i);
	}

	/**
	 * Sums sumField, cast to integer, over the rows in scope. Returns 0 on a SQL error or when
	 * there is no cursor.
	 */
	public int getSum(DatabaseTable table, String sumField) {
		int i;

		// The cast makes text values add up as integers.
		String sql = "select sum(cast(" + sumField + " as integer)) from " + table.getName();
		String clause = "";
		Vector args = new Vector();
		HashMap scope = getFilterScope();
		Iterator it = scope.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();

			if (clause.equals("")) {
				clause += " where ";
			} else {
				clause += " and ";
			}
			clause += pairs.getKey() + " = ?";
			args.add(String.valueOf(pairs.getValue()));
		}
		sql += clause;

		String args_ar[] = null;
		if (args.size() > 0)
			args_ar = (String[]) args.toArray(new String[args.size()]);

		try {
			Cursor cursor = Database.getInstance(table.getActivity()).query(sql, args_ar);
			if (cursor == null)
				return 0;
			cursor.moveToFirst();
			i = cursor.getInt(0);
			cursor.close();
		} catch (SQLiteException sql_err) {
			Log.w(LOG_TAG, "getCount: " + table.getName(), sql_err);
			return (0);
		}

		return (i);
	}

	/**
	 * Compares only mode, field and value, and two nulls count as equal. Nested filters are
	 * ignored, so removeFilter drops the first nested filter that matches on these three.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof TableFilter) {
			TableFilter f = (TableFilter) obj;
			if (f.getMode() == getMode()
					&& TextUtils.equals(f.getFilterField(), getFilterField())
					&& TextUtils.equals(f.getFilterValue(), getFilterValue()))
				return (true);
		}

		return (false);
	}

	/**
	 * Returns 0 for an equal filter and -1 for any other, so it gives no ordering beyond equality.
	 */
	public int compareTo(Object obj) {
		return (equals(obj) ? 0 : -1);
	}

	public int getMode() {
		return (mode);
	}

}
