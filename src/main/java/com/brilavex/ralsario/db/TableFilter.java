package com.brilavex.ralsario.db;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Vector;

/**
 * A composable query filter: nested filters add their scope, sort terms, limit and unique fields
 * to the parent's query. The modes are the distinct ints 1 to 6. FilterCriteria() defaults to
 * NONE, and FieldSort uses SORT_ASC or SORT_DESC. getOrder entries are SQL sort terms such as
 * "name" or "name desc".
 */
public interface TableFilter extends Comparable {

	/**
	 * Filter without scope or other constraints.
	 */
	public static final int NONE = 1;

	/**
	 * Filter by specified scope.
	 * 
	 * @see FilterCriteria#setFilterValue
	 */
	public static final int SCOPE = 2;

	/**
	 * Order by value.
	 */
	public static final int SORT_ASC = 3;

	/**
	 * Order by reverse of value.
	 */
	public static final int SORT_DESC = 4;

	/**
	 * Limit the number of items returned in the cursor.
	 */
	public static final int LIMIT = 5;

	/**
	 * Specify a column to return unique values only.
	 */
	public static final int UNIQUE = 6;

	/**
	 * The field to represent this filter.
	 */
	public String getFilterField();

	/**
	 * The value to restrict the filter field.
	 */
	public String getFilterValue();

	/**
	 * Add a nested filter to the constraints of this filter.
	 */
	public void addFilter(TableFilter f);

	/**
	 * Removed a nested filter from the constraints of this filter.
	 */
	public void removeFilter(TableFilter f);

	/**
	 * The particular type of TableFilter.
	 * @see #LIMIT
	 * @see #SCOPE
	 * @see #SORT_ASC
	 * @see #SORT_DESC
	 * @see #UNIQUE
	 */
	public int getMode();

	/**
	 * @return A cursor for the specified table.
	 */
	public Cursor getCursor(DatabaseTable table);

	/**
	 * @return A numeric value signifying the number of records matching this filter.
	 */
	public int getCount(DatabaseTable table);

	/**
	 * @return The field to value pairs restricting this filter and any nested filters.
	 */
	public HashMap getFilterScope();

	/**
	 * @return The section of a SQL statement representing the sorting criteria
	 *         of this filter and any nested filters.
	 */
	public Vector getOrder();

}
