package com.brilavex.ralsario.barcode;

/**
 * Generates a formatted object representing a scanned barcode.
 * 
 *
 */
interface Formatter {

	/**
	 * Produces a formatted device ready representation of barcode data.
	 * @param code The scanned barcode value.
	 * @return A human readable presentation of the scanned value. 
	 */
	public String format(String code);
	
}
