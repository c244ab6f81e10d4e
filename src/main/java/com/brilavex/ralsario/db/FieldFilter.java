package com.brilavex.ralsario.db;

public class FieldFilter extends FilterCriteria {

	/**
	 * Passes 2 to FilterCriteria and sets both the field and the value.
	 */
	public FieldFilter(String filterField, String filterValue) {
		super(2);
		setFilterField(filterField);		
		setFilterValue(filterValue);
	}
	
}
