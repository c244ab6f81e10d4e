package com.brilavex.ralsario.db;

public class FieldFilter extends FilterCriteria {

	/**
	 * Passes SCOPE to FilterCriteria and sets both the field and the value.
	 */
	public FieldFilter(String filterField, String filterValue) {
		super(TableFilter.SCOPE);
		setFilterField(filterField);		
		setFilterValue(filterValue);
	}
	
}
