package com.brilavex.ralsario.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.KeyTable;
import com.brilavex.ralsario.db.TableRecord;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/**
 * Direct interface to a code database entry.
 *
 */
public class Barcode { 

	
	
	/**
	 * Indicates a QR Barcode which contains an encrypted object.
	 */
	public static final String QR_CRYPT_TAG = ":Q..R..C:";

	/**
	 * Indicates a one time encryption key QR Barcode object.
	 */
	public static final String QR_KEY_TAG = ":Q..R..K:";

	/**
	 * The message used to indicate an encrypted barcode.
	 */
	public final static String USER_ENCRYPTION_MESSAGE = "<encrypted>";

	/**
	 * The placeholder image graphic image barcode height.
	 */
	public final static int barcodeHeight = 64;
	
	/**
	 * The placeholder image graphic image barcode width.
	 */
	public final static int barcodeWidth = 128;
	
	protected Activity activity;

	protected int codeType;
	
	protected TableRecord data;
	
	protected Bitmap bitmap;

	protected DatabaseTable table;

	protected DatabaseTable keyTable;


	public Barcode(Activity activity, DatabaseTable table, String code) {
		this.activity = activity;
		this.table = table;

		keyTable = Database.getInstance(activity).getTable("QRKey");
		
		codeType = getCodeType(code);

		this.data = table.getRecord(code);
		if (this.data == null)
			this.data = table.newRecord(code);
		data.setValue(BarcodeDbTable.CODE_TYPE, codeType);
		
	}

	/**
	 * @return The underlying database table record.
	 */
	public TableRecord getData() {
		return data;
	}

	/**
	 * Assigns the fields of the database table.
	 * @param data The fields associated with the code.
	 */
	public void setData(HashMap data) {
		getData().setHashMapValues(data);
	}
	
	/**
	 * @return The numeric or string based barcode value.
	 */
	public String getCode() {
		return data.getValue(BarcodeDbTable.CODE);
	}

	/**
	 * @return The associated barcode type.
	 */
	public int getCodeType() {
		return data.getIntValue(BarcodeDbTable.CODE_TYPE);
	}

	/**
	 * @return The encryption key record for qr-code barcodes.
	 */
	public long getCodeKey() {
		return data.getLongValue(BarcodeDbTable.CODE_KEY);
	}
	
	public String getCodeName() {
		return data.getValue(BarcodeDbTable.CODE_NAME);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	
	/**
	 * Guess and set the product type associated with a barcode value.
	 */
	public void setProductType() {
		String code = getCode();
		String pType = null;

		switch (getCodeType()) {
		case BarcodeDbTable.CODE_UPCA:
			if (code.startsWith("0") || code.startsWith("1") || code.startsWith("6") || code.startsWith("7") || code.startsWith("8")) {
				pType = "General";
			} else if (code.startsWith("3")) {
				pType = "Drug";
			} else if (code.startsWith("5") || code.startsWith("9")) {
				pType = "Coupon";
			} else {
				pType = "In Store";
			}
			break;
		case BarcodeDbTable.CODE_EAN13:
		case BarcodeDbTable.CODE_EAN8:
			int val = Integer.valueOf(code.substring(0,3));
			if (val >= 981 && val <= 983)
				pType = "Currency";
			else if (val >= 990 && val <= 999)
				pType = "Coupon";
			else if (val < 960)
				pType = "General";
			break;
		case BarcodeDbTable.CODE_ISBN: // bookland
			pType = "Book";
			break;
		case BarcodeDbTable.CODE_CODE128:
			if (isSSCC(code)) {
				pType = "Shipping";
			} else if (isUSPS(code)) {
				pType = "Mail";
			}
			break;
		default:
			break;
		}

		if (pType == null && code.indexOf("://") != -1)
			pType = "Url";

		data.setValue(BarcodeDbTable.PRODUCT_TYPE, pType);
		
	}

	/**
	 * @return A textual representation of the product pursuit.
	 */
	public String getProductType() {
		return data.getValue(BarcodeDbTable.PRODUCT_TYPE);
	}

	public void setVendorId() {
		String code = getCode();
		int codeType = getCodeType();

		String vId = null;
		if (codeType == BarcodeDbTable.CODE_UPCA) {
			if (getProductType().equals("Coupon")) {
				vId = code.substring(1, 7);
			} else {
				vId = code.substring(0, 6);
			}
		} else if (codeType == BarcodeDbTable.CODE_EAN13) {
			vId = code.substring(0, 6);
		} else if (codeType == BarcodeDbTable.CODE_CODE128) {
			if (getProductType().equals("Shipping")) {
				vId = code.substring(3, 10);
			} else if (getProductType().equals("Mail")) {
				if (code.length() == 30)
					vId = code.substring(3, 8);
				else if (code.length() == 20)
					vId = code.substring(4, 8);
			}
		} else if (codeType == BarcodeDbTable.CODE_ISBN) {
			vId = isbnPublisher(code);
		}
		
		if (vId != null)
			data.setValue(BarcodeDbTable.VENDOR_ID, vId);
		
	}

	public int getVendorId() {
		return data.getIntValue(BarcodeDbTable.VENDOR_ID);
	}

	public void setProductId() {
		String code = getCode();
		int codeType = getCodeType();

		String pId = null;

		 try {
			 	 if (codeType == BarcodeDbTable.CODE_UPCA) {
					 pId = code.substring(6, 11);
				 } else if (codeType == BarcodeDbTable.CODE_EAN8) {
					 pId = code.substring(3, 7);
				 } else if (codeType == BarcodeDbTable.CODE_EAN13) {
					 pId = code.substring(6, 12);
				 } else if (codeType == BarcodeDbTable.CODE_CODE128) {
					if (getProductType().equals("Shipping")) {
						pId = code.substring(10, 19);
					} else if (getProductType().equals("Mail")) {
						if (code.length() == 30) {
							pId = code.substring(12, 22);
						} else if (code.length() == 20) {
							pId = code.substring(code.length() - 8, code.length() - 1);
						}
					}
				} else if (codeType == BarcodeDbTable.CODE_ISBN) {
					 String group = isbnGroup(code);
					 String vendor = isbnPublisher(code);
					 pId = code.substring((code.startsWith("978") ? 3 : 0) + group.length() + vendor.length());
				}
				
		 } catch (StringIndexOutOfBoundsException e) {
			 Log.e("Barcode", "barcode["+ codeType +"]: " + code, e);
		 }
		
		if (pId != null)
			data.setValue(BarcodeDbTable.PRODUCT_ID, pId);
	}

	public int getProductId() {
		return data.getIntValue(BarcodeDbTable.PRODUCT_ID);
	}

	public void setLocale() {
		String code = getCode();
		int codeType = getCodeType();

		String locale = null;
		if (codeType == BarcodeDbTable.CODE_EAN8 || codeType == BarcodeDbTable.CODE_EAN13) {

			int countryId = Integer.valueOf(code.substring(0, 3));
			if (countryId <= 19) {
				locale = "en_US"; // us, canada
			} else if (countryId >= 30 && countryId <= 39) {
				locale = "en_US"; // us
			} else if (countryId >= 60 && countryId <= 139) {
				locale = "en_US"; // us
			} else if (countryId >= 300 && countryId <= 379) {
				locale = "fr_FR"; // french
			} else if (countryId >= 400 && countryId <= 440) {
				locale = "de_DE"; // german
			} else if (countryId >= 450 && countryId <= 459) {
				locale = "ja_JP"; // japan
			} else if (countryId >= 490 && countryId <= 499) {
				locale = "ja_JP"; // japan
			} else if (countryId >= 471 && countryId <= 471) {
				locale = "zh_TW"; // taiwan
			} else if (countryId >= 500 && countryId <= 509) {
				locale = "en_GB"; // UK
			} else if (countryId >= 690 && countryId <= 695) {
				locale = "zh_CN"; // china
			} else if (countryId >= 754 && countryId < 755) {
				locale = "CA"; // canada
			} else if (countryId >= 800 && countryId < 839) {
				locale = "it_IT"; // italian
			} else if (countryId == 867 || countryId == 880) {
				locale = "ko_KR"; // korea
			}

		} else if (codeType == BarcodeDbTable.CODE_ISBN) {
			locale = isbnLocale(code);
		}
		
		if (locale != null) {
			getScannerLocale();
			Locale codeLoc = getLocale(locale);
			data.setValue(BarcodeDbTable.CODE_LOCALE, codeLoc.toString());
		}
	}

	public String getLocale() {
		return data.getValue(BarcodeDbTable.CODE_LOCALE);
	}

	/**
	 * Assigns a location based on the provided <code>Location</code>.
	 * @param loc The optional location object that was created from a geo-tagging element.
	 */
	public void setLocation(Location loc) {
		if (loc != null) {
			data.setValue(BarcodeDbTable.SCAN_LATITUDE, loc.getLatitude());
			data.setValue(BarcodeDbTable.SCAN_LONGITUDE, loc.getLongitude());
		}
	}

	/**
	 * Assigns the barcode icon based on barcode values.
	 */
	public void setIcon() {
		data.setValue(BarcodeDbTable.CODE_ICON, "http://media.barcode-host.example/code/?code=" + data.getKeyValue());
	}

	/**
	 * @param tCode
	 *            The barcode type of the target conversion.
	 * @return false if the code could not be converted, otherwise true.
	 */
	public boolean convertCode(int tCode) {
		String code = getCode();
		int fCode = getCodeType();
		boolean ok = true;

		if (fCode == tCode)
			return true; // no change necessary

		/** already encrypted barcode? **/
		if (fCode == BarcodeDbTable.CODE_QRCRYPT) {
			int idx = code.indexOf(QR_CRYPT_TAG);
			if (idx != -1) {
				long keyId = Long.valueOf(code.substring(0, idx));
				data.setValue(BarcodeDbTable.CODE_KEY, keyId);
				TableRecord keyRec = keyTable.getRecord(keyId);
				if (keyRec == null) {
					return false; // no key to decrypt with
				} else {
					code = qrDecode(keyRec.getValue(KeyTable.KEY_VALUE), code.substring(idx + QR_CRYPT_TAG.length()));
				}
			}
		}

		switch (tCode) {
		case BarcodeDbTable.CODE_UNKNOWN:
			return false;
		case BarcodeDbTable.CODE_UPCA:
			if (fCode == BarcodeDbTable.CODE_UPCE) {
				code = upcEtoA(code);
			} else if (fCode == BarcodeDbTable.CODE_EAN13) {
				if (!code.startsWith("0"))
					return false;
				code = code.substring(1); // remove prefixed zero
			}
			break;
		case BarcodeDbTable.CODE_EAN13:
			if (fCode == BarcodeDbTable.CODE_UPCA)
				code = "0" + code;
			break;
		case BarcodeDbTable.CODE_CODE39:
			/** does not need to be further manipulated **/
			if (!isCode39(code))
				return false;
			break;
		case BarcodeDbTable.CODE_CODE128:
			/** does not need to be further manipulated **/
			if (!isCode128(code))
				return false;
			break;
		case BarcodeDbTable.CODE_QRCODE:
			/** does not need to be further manipulated **/
			if (!isQRCode(code))
				return false;
			break;

		case BarcodeDbTable.CODE_QRCRYPT: /* encrypt */
		{
			if (!isQRCode(code))
				return false;

			TableRecord keyRec = keyTable.getRecord(getCodeKey());
			if (keyRec == null)
				return false;

			code = getCodeKey() + QR_CRYPT_TAG + qrEncode(keyRec.getValue(KeyTable.KEY_VALUE), code);
		}
			break;
		case BarcodeDbTable.CODE_USPS:
			if (!isUSPS(code))
				return false;
			break;
		case BarcodeDbTable.CODE_QRKEY: {
			if (!kmEncode())
				return false;
			code = getCode();
		}
			break;
		default:
			break;
		}

		data.setValue(BarcodeDbTable.CODE, code);
		data.setValue(BarcodeDbTable.CODE_TYPE, tCode);
		codeType = tCode;
		data.setValue(BarcodeDbTable.CODE_NAME, BarcodeDbTable.codeLabels[tCode]);

		return ok;
	}

	

	/**
	 * Encrypt the barcode encryption key into the barcode value.
	 * @return true if barcode was successfully encrypted, otherwise false.
	 */
	public boolean kmEncode() {
		String code = getCode();
		long keyId = getCodeKey();
		boolean ok = true;
		
		if (code.indexOf(QR_KEY_TAG) == -1) { 
			TableRecord rec = keyTable.getRecord(keyId);
			if (rec == null) {
				rec = kmKey(code);
				keyId = rec.getLongValue(KeyTable.KEY_ID);
			}
			
			byte[] keyPass = String.valueOf(rec.getLongValue(KeyTable.KEY_ID)).getBytes();
			TEA tea = new TEA(keyPass);
			byte[] enc = tea.encrypt(rec.getValue(KeyTable.KEY_VALUE).getBytes());
			
			try {
				String newCode = keyId + QR_KEY_TAG + new String(enc, "ISO-8859-1");
				data.setValue(BarcodeDbTable.CODE, newCode);
			} catch (UnsupportedEncodingException e) {
				Log.e("Barcode", "ISO-8859-1");
				ok = false;
			}
		}
		
		return ok;
	}
	
	
	/**
	 * Decrypt an encrypted {@link Barcode} instance and store its encryption key. 
	 */
	public void kmDecode() {
		String code = getCode();
		
			int idx = code.indexOf(QR_KEY_TAG);
			if (idx != -1) {
				long keyId = Long.valueOf(code.substring(0, idx));
				TableRecord rec = keyTable.getRecord(keyId);
				if (rec == null) {
					rec = keyTable.newRecord(keyId);
				}
				
				TEA tea = new TEA(String.valueOf(keyId).getBytes());
				byte[] keyData = code.substring(idx + QR_KEY_TAG.length()).getBytes(Charset.forName("ISO-8859-1"));
				String pass = new String(tea.decrypt(keyData));
				
				/* store the barcode encryption key */
				rec.setValue(KeyTable.KEY_VALUE, pass);
				keyTable.setRecord(rec);
			}
	}
	
	/**
	 * @return A database record for the barcode encryption key. 
	 */
	public TableRecord kmKey() {
		return kmKey("null");
	}

	/**
	 * Retrieves a database record for the barcode encryption key. 
	 */
	public TableRecord kmKey(String code) {
		long keyId = data.getSecureId();
		TableRecord rec = keyTable.getRecord(keyId);
		if (rec == null) {
			
			/** generate a barcode encryption key based on barcode details. **/
			String keyVal = code.hashCode() + " @" +
					data.getDoubleValue(BarcodeDbTable.SCAN_LATITUDE) + " @" + 
					data.getDoubleValue(BarcodeDbTable.SCAN_LONGITUDE);

			rec = keyTable.newRecord(keyId);
			rec.setValue(KeyTable.KEY_VALUE, keyVal);

			keyTable.setRecord(rec);
		}
		return rec;
	}
	
	/**
	 * @param code
	 *            The value to be determined from.
	 * @return The database barcode type of the code.
	 */
	public static int getCodeType(String code) {
	
		if (code.contains(QR_KEY_TAG))
			return BarcodeDbTable.CODE_QRKEY;
		
		if (code.contains(QR_CRYPT_TAG))
			return BarcodeDbTable.CODE_QRCRYPT;
	
		if (isNumeric(code)) {
	
			if (code.length() == 8) {
				return BarcodeDbTable.CODE_UPCE;
			} else if (code.length() == 12) {
				return BarcodeDbTable.CODE_UPCA;
			} else if (code.length() == 13) {
				
				/** 978 is the EAN code for books **/
				return (code.startsWith("978") ? BarcodeDbTable.CODE_ISBN : BarcodeDbTable.CODE_EAN13);
				
			} else if (Barcode.isUSPS(code)) {
				return BarcodeDbTable.CODE_USPS;
			} else if (Barcode.isSSCC(code)) {
				return BarcodeDbTable.CODE_CODE128;
			}
	
		}
	
		/** since all other code types involve some sort of non-numeric character(s) begin here. **/
		if (code.startsWith("geo:")) {
			return BarcodeDbTable.CODE_GEO;
		} else if (code.startsWith("WIFI:")) {
			return BarcodeDbTable.CODE_WIFI;
		} else {
			if (code.indexOf("://") == -1) {
				if (Barcode.isCode39(code)) {
					return BarcodeDbTable.CODE_CODE39;
				} else if (Barcode.isCode128(code)) {
					return BarcodeDbTable.CODE_CODE128;
				} else if (Barcode.isMatrix(code)) {
					return BarcodeDbTable.CODE_MATRIX;
				}
			}
			
			if (Barcode.isQRCode(code)) {
				return BarcodeDbTable.CODE_QRCODE;
			}
		}
	
		return BarcodeDbTable.CODE_UNKNOWN; // no type found.
	}

	/**
	 * @param codeStr
	 *            The sequence of characters used to identify a product.
	 * @return <em>true</em> if it is properly formatted, otherwise <em>false</em>.
	 */
	public static boolean isUPCA(String codeStr) {
		boolean ok = true;
	
		if (codeStr == null || codeStr.length() != 12)
			return false;
	
		int oddCheck = 0;
		int evenCheck = 0;
	
		for (int i = 0; i < 11; i++) {
			int ch = codeStr.charAt(i) - '0';
			if (0 == (i % 2)) { // odd positions, counted from 1
				oddCheck += ch;
			} else {
				evenCheck += ch;
			}
		}
	
		int check = (10 - ((oddCheck * 3) + evenCheck) % 10) % 10;
		if (!codeStr.endsWith(String.valueOf(check))) {
			Log.w("Barcode", "not a UPC-A code: " + codeStr);
			ok = false;
		}
	
		return (ok);
	}

	/**
	 * @param code
	 *            ASCII characters 0-9, A-Z, space, and the following special characters: - . $ / + %
	 */
	public static boolean isCode39(String code) {
		boolean ok = false;
	
		if (code.length() < 1 || code.length() > 30)
			return ok;
	
		for (int i = 0; i < code.length(); i++) {
			char ch = code.charAt(i);
			if (Character.isDigit(ch) || Character.isUpperCase(ch) || ch == '-' || ch == '.' || ch == '$' || ch == '/' || ch == '+' || ch == '%' || ch == ' ') {
				// character is ok
			} else {
				return ok; // exit w/ non-ok
			}
		}
	
		ok = true;
		return ok;
	}

	/**
	 * Verifies that the code is a valid SSCC Application Identifier (AI).
	 * 
	 * @param code
	 *            The code that was scanned.
	 */
	public static boolean isSSCC(String code) {
		boolean ok = false;
	
		if (!isCode128(code))
			return ok;
		if (code.length() != 20)
			return ok;
		if (!isNumeric(code)) {
			return ok;
		}
	
		if (!code.startsWith("00"))
			return ok;
	
		int checkSum = upcCheck(code.substring(0, 19));
		int checkStrVal = Integer.valueOf(code.substring(19));
		if (checkSum != checkStrVal) {
			Log.w("Barcode", "approximate SSCC code failed checksum: " + code);
		} else {
			ok = true;
		}
	
		return ok;
	}

	/**
	 * Verifies if the code references postal services.
	 * 
	 * @param code
	 *            The code that was scanned.
	 */
	public static boolean isUSPS(String code) {
		boolean ok = false;

		if (!isCode128(code))
			return ok;
		if (!isNumeric(code))
			return ok;

		int len = code.length();
		if (code.startsWith("1311") && len == 20) {
			ok = true;
		} else if (code.startsWith("420") && len == 30) {
			ok = true;
		} else if (len == 22) {
			ok = true;
		}

		return ok;
	}

	/**
	 * Verifies that the code fits the length of a Code 128 barcode.
	 */
	public static boolean isCode128(String code) {
		if (code.length() < 1 || code.length() > 30) {
			return false;
		}

		return true;
	}

	/**
	 * The provided value is examined to determine if it is possibly representative of QRCODE data. Since the data may be encrypted it is
	 * necessary to make an assumption based on length. 
	 * 
	 * @param code
	 *            Data represented in a value and optionally a label.
	 */
	public static boolean isQRCode(String code) {
		
		/**
		 * 8-bit binary data. Up to 2,953 characters.
		 */
		if (code.length() <= 2953)
			return true;

		/**
		 * Alphanumeric characters only. Up to 4,296 characters.
		 */
		if (isAlphaNumeric(code) && code.length() <= 4296)
			return true;

		/**
		 * Numbers only (0-9). Up to 7,089 characters.
		 */
		if (isNumeric(code) && code.length() <= 7089)
			return true;

		return false;
	}

	/**
	 * Verifies that the code fits the length of a data matrix barcode.
	 */
	public static boolean isMatrix(String code) {
		/**
		 * 8-bit binary data. Up to 1,555 characters.
		 */
		if (code.length() <= 1555)
			return true;

		/**
		 * Alphanumeric characters only. Up to 2,335 characters.
		 */
		if (isAlphaNumeric(code) && code.length() <= 2335)
			return true;

		/**
		 * Numbers only (0-9). Up to 3,116 characters.
		 */
		if (isNumeric(code) && code.length() <= 3116)
			return true;

		return false;
	}

	public static boolean isAlphaNumeric(String code) {
		boolean ok = false;
		if (code == null || code.length() == 0)
			return ok;
	
		for (int i = 0; i < code.length(); i++) {
			if (Character.isDigit(code.charAt(i)) || Character.isLetter(code.charAt(i)))
				continue;
			return ok;
		}
		ok = true;
	
		return ok;
	}

	public static boolean isNumeric(String code) {
		boolean ok = false;
	
		if (code == null || code.length() == 0)
			return ok;
	
		for (int i = 0; i < code.length(); i++) {
			if (!Character.isDigit(code.charAt(i)))
				return ok;
		}
		ok = true;
	
		return ok;
	}

	/**
	 * @return The locale used by the barcode scanner application.
	 */
	public static Locale getScannerLocale() {
		return Locale.getDefault();
	}

	/**
	 * @param localeName
	 *            The locale name representing an Locale instance.
	 */
	public static Locale getLocale(String localeName) {
		Locale locale;
		int idx = localeName.indexOf('_');
		if (idx != -1) {
			String lang = localeName.substring(0, idx);
			String country = localeName.substring(idx + 1);
			locale = new Locale(lang, country);
		} else {
			if (localeName.equals(localeName.toLowerCase())) {
				locale = new Locale(localeName);
			} else {
				String lang = Locale.getDefault().getLanguage();
				if (localeName.equals(localeName.toUpperCase())) { // country only.
					locale = new Locale(lang, localeName);
				} else {
					Locale.getDefault().getCountry();
					locale = new Locale(lang);
				}
			}
		}
		return locale;
	}

	/**
	 * The Group number refers to the country, language or other geographical entity that plays a significant role in the international
	 * publishing industry.
	 * 
	 * @param isbn
	 *            International Standard Book Number
	 */
	public static String isbnGroup(String isbn) {
		String result = "";

		if (isbn.startsWith("978")) // 13-digit code
			isbn = isbn.substring(3);

		int value = Integer.valueOf(isbn.substring(0, 1));
		if (value <= 5 || value == 7) {
			result = String.valueOf(value);
		} else {
			value = Integer.valueOf(isbn.substring(0, 2));
			if (value >= 80 && value <= 94) {
				result = String.valueOf(value);
			} else {
				value = Integer.valueOf(isbn.substring(0, 3));
				if (value >= 600 && value <= 617) {
					result = String.valueOf(value);
				} else if (value >= 950 && value <= 989) {
					result = String.valueOf(value);
				} else {
					value = Integer.valueOf(isbn.substring(0, 4));
					if (value >= 9927 && value <= 9989) {
						result = String.valueOf(value);
					} else {
						value = Integer.valueOf(isbn.substring(0, 5));
						if (value >= 99901 && value <= 99967)
							result = String.valueOf(value);
					}
				}
			}
		}

		return result;
	}

	public static String isbnPublisher(String isbn) {
		String result = "";

		if (isbn.startsWith("978")) // 13-digit code
			isbn = isbn.substring(3);

		String group = isbnGroup(isbn);
		isbn = isbn.substring(group.length());

		if (group.equals("0")) {
			if (Integer.valueOf(isbn.substring(0, 2)) <= 19) {
				result = isbn.substring(0, 2);
			} else {
				int val = Integer.valueOf(isbn.substring(0, 3));
				if (val >= 200 && val <= 699) {
					result = String.valueOf(val);
				} else {
					val = Integer.valueOf(isbn.substring(0, 4));
					if (val >= 7000 && val <= 8499) {
						result = String.valueOf(val);
					} else {
						val = Integer.valueOf(isbn.substring(0, 5));
						if (val >= 85000 && val <= 89999) {
							result = String.valueOf(val);
						} else {
							val = Integer.valueOf(isbn.substring(0, 6));
							if (val >= 900000 && val <= 949999) {
								result = String.valueOf(val);
							} else {
								val = Integer.valueOf(isbn.substring(0, 7));
								if (val >= 9500000 && val <= 9999999) {
									result = String.valueOf(val);
								} else {
									result = isbn.substring(0, 3);
								}
							}
						}
					}
				}
			}
		} else if (group.equals("1")) {
			if (Integer.valueOf(isbn.substring(0, 2)) <= 9) {
				result = isbn.substring(0, 2);
			} else {
				int val = Integer.valueOf(isbn.substring(0, 3));
				if (val >= 100 && val <= 399) {
					result = String.valueOf(val);
				} else {
					val = Integer.valueOf(isbn.substring(0, 4));
					if (val >= 4000 && val <= 5499) {
						result = String.valueOf(val);
					} else {
						val = Integer.valueOf(isbn.substring(0, 5));
						if (val >= 55000 && val <= 86979) {
							result = String.valueOf(val);
						} else {
							val = Integer.valueOf(isbn.substring(0, 6));
							if (val >= 869800 && val <= 998999) {
								result = String.valueOf(val);
							} else {
								result = isbn.substring(0, 3);
							}
						}
					}
				}
			}

		} else {
			result = isbn.substring(0, 3);
		}

		return result;
	}

	public static String isbnLocale(String code) {
		String groupStr = isbnGroup(code);
		if (groupStr.equals(""))
			return "";
		int group = Integer.valueOf(groupStr);
		if (group == 0 || group == 1) {
			return "en";
		} else if (group == 2) {
			return "fr";
		} else if (group == 3) {
			return "de";
		} else if (group == 4) {
			return "ja";
		} else if (group == 7) {
			return "zh";
		}

		return "";
	}

	public static int isbnCheck(String code) {
		int i;

		if (code.length() == 13)
			code = code.substring(0, 12);

		int check = 0;
		for (i = 0; i < code.length(); i += 2) {
			check += Integer.valueOf(code.substring(i, i + 1));
		}
		for (i = 1; i < code.length(); i += 2) {
			check += Integer.valueOf(code.substring(i, i + 1)) * 3;
		}

		return ((10 - check % 10) % 10);
	}

	
	
	public static int upcCheck(String code) {
		int i;

		int oddCheck = 0;
		int evenCheck = 0;

		for (i = 0; i < code.length(); i++) {
			int chVal = code.charAt(i) - '0';
			if (1 == ((code.length() - i) % 2)) {
				oddCheck += chVal;
			} else {
				evenCheck += chVal;
			}
		}

		return ((10 - ((oddCheck * 3) + evenCheck) % 10) % 10);
	}

	public static String upcEtoA(String code) {
		String newCode = "";

		try {

			int eVal = Integer.valueOf(code.substring(6, 7));
			if (eVal <= 2) {
				newCode = code.substring(0, 3) + // UPC prefix
						eVal + // 0, 1, or 2
						"0000" + // numeric padding
						code.substring(3, 6);
			} else if (eVal == 3) {
				newCode = code.substring(0, 4) + // UPC prefix
						"00000" + // numeric padding
						code.substring(4, 6);
			} else if (eVal == 4) {
				newCode = code.substring(0, 5) + // UPC prefix
						"00000" + // numeric padding
						code.substring(5, 6);
			} else {
				newCode = code.substring(0, 6) + // UPC prefix
						"0000" + // numeric padding
						code.substring(6, 7);
			}
			int check = Barcode.upcCheck(newCode);
			newCode = newCode + String.valueOf(check);
		} catch (StringIndexOutOfBoundsException e) {
			Log.e("Barcode", code, e);
		}

		return (newCode);
	}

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

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	public Activity getActivity() {
		return activity;
	}

}
