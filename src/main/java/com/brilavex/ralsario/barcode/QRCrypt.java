package com.brilavex.ralsario.barcode;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Represents a QRCODE which contains encrypted information.
 * 
 * @see com.brilavex.ralsario.barcode.Barcode
 *
 */
public class QRCrypt {

	/**
	 * Optional prefix to flag scanned textual content as an Amazon URL.
	 */
	public static final String QRC_AMAZON_TAG = "ASIN";
	
	/**
	 * Optional prefix to flag scanned textual content as a USPS shipping code.
	 */
	public static final String QRC_USPS_TAG = "USPS";
	
	/**
	 * Optional prefix to flag scanned textual content as a contact preview.
	 */
	public static final String QRC_CONTACTS_TAG = "Contacts";
	
	
	/**
	 * Decode a previously encrypted QRCODE value.
	 * @param password The password used for encryption.
	 * @param data The underlying encrypted data.
	 * @return decrypted data.
	 */
	public static String qrDecode(String password, String data) {
		String result;

		try {
			TEA tea = new TEA(password.getBytes());
			byte[] dec = tea.decrypt(data.getBytes("ISO-8859-1"));
			result = new String(dec, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			result = data;
		}

		return result;
	}

	
	/**
	 * Encrypt the data of a QRCODE value. 
	 * @param password The encryption key 'seed' value used to generate a cipher.
	 * @param data The plain textual data.
	 * @return encrypted content.
	 */
	public static String qrEncode(String password, String data) {
		String ret_str;

		try {
			TEA tea = new TEA(password.getBytes());
			byte[] enc = tea.encrypt(data.getBytes("ISO-8859-1"));
			ret_str = new String(enc, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			ret_str = "<" + e.getMessage() + ">";
			Log.w("Barcode", "ISO-8859-1", e);
		}

		return ret_str;
	}

	
}
