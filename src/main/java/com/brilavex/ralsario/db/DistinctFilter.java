package com.brilavex.ralsario.db;

public class DistinctFilter extends FilterCriteria {

	/**
	 * Passes UNIQUE to FilterCriteria and sets only the field, with no value.
	 */
	public DistinctFilter(String filterField) {
		super(TableFilter.UNIQUE);
		setFilterField(filterField);
	}
	
}
