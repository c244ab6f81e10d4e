package com.brilavex.ralsario.db;

public class DistinctFilter extends FilterCriteria {

	/**
	 * Passes 6 to FilterCriteria and sets only the field, with no value.
	 */
	public DistinctFilter(String filterField) {
		super(6);
		setFilterField(filterField);
	}
	
}
