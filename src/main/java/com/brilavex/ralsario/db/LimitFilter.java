package com.brilavex.ralsario.db;

public class LimitFilter extends FilterCriteria {

	protected int limit;

	/**
	 * Caps a query at limit rows, so a limit of 50 gives "limit 0,50".
	 */
	public LimitFilter(int limit) {
		super(TableFilter.LIMIT);
		setLimit(limit);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return (limit);
	}

}
