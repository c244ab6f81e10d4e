/*
 * A filter that sorts by one column. Its own order term comes before any terms from nested
 * filters.
 */
package com.brilavex.ralsario.db;

import java.util.Vector;

public class FieldSort extends FilterCriteria {

	public FieldSort(String filterField) {
		// With only a column given, the sort is descending.
		this(filterField, true);
	}

	public FieldSort(String filterField, boolean reverse) {
		super(reverse ? TableFilter.SORT_DESC : TableFilter.SORT_ASC);

		setFilterField(filterField);
	}

	public Vector getOrder() {
		Vector v = new Vector();

		String o_sql = null;
		if (mode == TableFilter.SORT_ASC) {
			o_sql = getFilterField();
		} else if (mode == TableFilter.SORT_DESC) {
			o_sql = getFilterField() + " desc";
		}
		v.add(o_sql);

		// The own term is appended first, so it is the primary sort key and nested terms only
		// break ties.
		v.addAll(super.getOrder());

		return (v);
	}

}
