/*
 * Defines the column layout that barcode tables share: integer indexes into BARCODE_TABLE_COLS,
 * code-type numbers with display labels, product type strings and lookup state labels. The
 * constructor passes the column names to DatabaseTable along with a table name chosen by the
 * caller, so subclasses such as Code and Crypt share one schema. Each record created through
 * newRecord is tagged with the database name Barcode.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class BarcodeDbTable extends DatabaseTable {

	/**
	 * Code type numbers, each an index into codeLabels; for example CODE_EAN13 is 6 and
	 * codeLabels[6] is EAN. A new type needs a label at the same position, or lookups such as
	 * those in ScanCode throw.
	 */
	public static final int CODE_UNKNOWN = 0;
	public static final int CODE_UPCA = 1;
	public static final int CODE_UPCE = 2;
	public static final int CODE_CODE39 = 3;
	public static final int CODE_CODE128 = 4;
	public static final int CODE_EAN8 = 5;
	public static final int CODE_EAN13 = 6;
	public static final int CODE_ISBN = 7;
	public static final int CODE_QRCODE = 8;
	public static final int CODE_MATRIX = 9;
	public static final int CODE_QRCRYPT = 10;
	public static final int CODE_QRKEY = 11;
	public static final int CODE_USPS = 12;
	public static final int CODE_GEO = 13;
	public static final int CODE_WIFI = 14;
	/**
	 * Fifteen labels, in the same order as CODE_UNKNOWN through CODE_WIFI.
	 */
	public static final String[] codeLabels = 
	  {
	    "N/A", 
	    "UPC",
	    "UPC-E",
	    "Code39",
	    "Code128",
	    "EAN8",
	    "EAN",
	    "ISBN",
	    "QRCode",
	    "DataMatrix",
	    "QRCrypt",
	    "QRKey",
	    "USPS",
	    "Geo",
	    "Wifi"
	  };

	/**
	 * Column indexes; each must equal the position of its name in BARCODE_TABLE_COLS. For example
	 * PRODUCT is 20 and entry 20 there is name, and SCAN_DATE is 48, matching scanDate. Inserting
	 * a column name shifts every later index.
	 */
	public static final int COL_ID = 0;
	public static final int COL_CREATE_DATE = 1;
	public static final int COL_MODIFY_DATE = 2;
	public static final int COL_EXPIRE_DATE = 3;
	public static final int COL_ACCESS_DATE = 4;
	public static final int COL_DB_NAME = 5;
	public static final int COL_UNUSED = 6;
	public static final int PARENT_ROW_ID = 7;
	public static final int PARENT_TABLE = 8;
	public static final int PARENT_PAGE = 9;
	public static final int PARENT_PAGE_ID = 10;

	public static final int CODE_TYPE = 11;
	public static final int CODE = 0;

	/**
	 * Holds the text label of the code type; ScanCode stores codeLabels[codeType] in it.
	 */
	public static final int CODE_NAME = 12;
	public static final int CODE_LOCALE = 13;
	/**
	 * Product type strings; these are values, not column indexes, and nothing else in this file
	 * refers to them.
	 */
	public static final String PTYPE_PRODUCT = "General";
	public static final String PTYPE_BOOK = "Book";
	public static final String PTYPE_NDA = "Drug";
	public static final String PTYPE_USPS = "Mail";
	public static final String PTYPE_SSCC = "Shipping";
	public static final String PTYPE_COUPON = "Coupon";
	public static final String PTYPE_CURRENCY = "Currency";
	public static final String PTYPE_INSTORE = "In Store";
	public static final String PTYPE_URL = "Url";

	public static final int CODE_LOCATION = 14;
	public static final int CODE_DATE = 15;
	public static final int CODE_ICON = 16;
	public static final int CODE_KEY = 17;
	public static final int CODE_DATA = 18;
	public static final int CODE_COUNT = 19;

	public static final int PRODUCT = 20;
	public static final int PRODUCT_ID = 21;
	public static final int PRODUCT_TYPE = 22;
	public static final int PRODUCT_LINKS = 23;
	public static final int PRODUCT_PRICE = 24;
	public static final int PRODUCT_PRICE_CODE = 25;
	public static final int PRODUCT_WEIGHT = 26;
	public static final int PRODUCT_URL = 27;
	public static final int PRODUCT_DESC = 28;
	public static final int PRODUCT_ICON = 29;
	public static final int PRODUCT_POINTS = 30;
	public static final int PRODUCT_DATE = 31;
	public static final int PRODUCT_TAGS = 32;
	public static final int PRODUCT_EXPIRE_DATE = 33;
	public static final int PRODUCT_SIZE = 34;
	public static final int PRODUCT_RANK = 35;
	public static final int PRODUCT_SKU = 36;
	public static final int PRODUCT_REVIEW = 37;
	public static final int PRODUCT_CONTENT = 38;
	public static final int PRODUCT_MANUFACTURER = 39;
	public static final int PRODUCT_GENRE = 40;
	public static final int PRODUCT_PLATFORM = 41;
	public static final int PRODUCT_COUNT = 42;
	public static final int PRODUCT_LOCALE = 43;
	public static final int PRODUCT_SMALL_ICON = 44;
	public static final int PRODUCT_COLOR = 45;
	public static final int PRODUCT_MODEL = 46;

	/**
	 * Scan columns 47 to 52; ScanCode fills SCAN_LOCALE with the current locale text and stamps
	 * SCAN_DATE.
	 */
	public static final int SCAN_LOCALE = 47;
	public static final int SCAN_DATE = 48;
	public static final int SCAN_LATITUDE = 49;
	public static final int SCAN_LONGITUDE = 50;
	public static final int SCAN_CODE = 51;
	public static final int SCAN_COUNT = 52;

	public static final int VENDOR = 53;
	public static final int VENDOR_ID = 54;
	public static final int VENDOR_LABEL = 55;
	public static final int VENDOR_AUTHOR = 56;
	public static final int VENDOR_STUDIO = 57;
	public static final int VENDOR_BRAND = 58;
	public static final int VENDOR_BINDING = 59;
	public static final int VENDOR_URL = 60;
	/**
	 * VENDER_ICON at 61 maps to venderIcon and VENDOR_ICON at 64 maps to vendorIcon; they are two
	 * distinct columns, so pick the spelling that matches the column you intend.
	 */
	public static final int VENDER_ICON = 61;
	public static final int USER_ID = 62;
	public static final int USER_OWNER_ID = 63;
	public static final int VENDOR_ICON = 64;
	public static final int VENDOR_ADDRESS = 65;
	public static final int VENDOR_ZIP = 66;
	public static final int VENDOR_LOCALE = 67;
	public static final int VENDOR_PHONE = 68;
	public static final int VENDOR_EMAIL = 69;
	public static final int VENDOR_FOUNDER = 70;
	public static final int VENDOR_TICKER = 71;
	public static final int VENDOR_DATE = 72;

	public static final int MEDIA_TRACKS = 73;
	public static final int MEDIA_AUTHOR = 74;
	public static final int MEDIA_LABEL = 75;
	public static final int MEDIA_STUDIO = 76;
	public static final int MEDIA_ASIN = 77;

	/**
	 * Seventy-eight column names; the inline numbers mark positions 20 through 70 so the index
	 * constants can be checked against them. ScanCode sets _table by name, which is entry 8.
	 */
	public static final String[] BARCODE_TABLE_COLS = {
		"_id",
		"_create",
		"_modify",
		"_expire",
		"_access",
		"_db",
		"internalAux",
		"_parentRowid",
		"_table",
		"_page",
		"_pageid",
		"codeType",
		"codeName",
		"codeLocale",
		"codeLocation",
		"codeDate",
		"codeIcon",
		"codeKey",
		"codeData",
		"codeCount",
		"name", /* 20 */
		"productId",
		"productType",
		"productLinks",
		"productPrice",
		"productPriceCode",
		"productWeight",
		"productUrl",
		"productDesc",
		"productIcon",
		"productPoints", /* 30 */
		"productDate",
		"productTags",
		"productExpireDate",
		"productSize",
		"productRank",
		"productSku",
		"productReview",
		"productContent",
		"productManufacturer",
		"productGenre", /* 40 */
		"productPlatform",
		"productCount",
		"productLocale",
		"productSmallIcon",
		"productColor",
		"productModel",
		"scanLocale",
		"scanDate",
		"scanLatitude",
		"scanLongitude", /* 50 */
		"scanCode",
		"scanCount",
		"vendor",
		"vendorId",
		"vendorLabel",
		"vendorAuthor",
		"vendorStudio",
		"vendorBrand",
		"vendorBinding",
		"vendorUrl", /* 60 */
		"venderIcon",
		"userId",
		"userOwnerId",
		"vendorIcon",
		"vendorAddress",
		"vendorZip",
		"vendorLocale",
		"vendorPhone",
		"vendorEmail",
		"vendorFounder", /* 70 */
		"vendorTicker",
		"vendorDate",
		"mediaTracks",
		"mediaAuthor",
		"mediaLabel",
		"mediaStudio",
		"mediaAsin"
	};

  /**
   * Each state value indexes UPC_STATE_LABELS, so STATE_UNLISTED (2) reads as unlisted.
   */
  public static final int STATE_REQUEST = 0;
  public static final int STATE_SUCCESS = 1;
  public static final int STATE_UNLISTED = 2;

  public static final String[] UPC_STATE_LABELS = { 
    "request", "success", "unlisted" 
  };

  /**
   * Every barcode table uses the same BARCODE_TABLE_COLS; only the table name differs, for example
   * Code or Crypt.
   */
  public BarcodeDbTable(Activity parentActivity, String table_name) {
    super(parentActivity, table_name, BARCODE_TABLE_COLS);
  }

	/**
	 * Adds nothing to the inherited lookup; it only delegates to DatabaseTable.
	 */
	@Override
	public TableRecord getRecord(String rowid) {
		return super.getRecord(rowid);
	  }

  /**
   * Out-of-range states give "". For example, getState(3) and getState(-1) both return "".
   */
  public String getState(int state) {
    // The bound comes from the array length, so adding a label also widens the accepted range.
    if (state >= 0 && state < UPC_STATE_LABELS.length)
      return UPC_STATE_LABELS[state];

    return "";
  }

  /**
   * After the base class builds the record, the _db column (COL_DB_NAME, index 5) is set to
   * Barcode. CursorCache creates its records through table.newRecord, so records it builds from a
   * barcode table also pass through here.
   */
  @Override
  public TableRecord newRecord(String rowid) {
    TableRecord rec = super.newRecord(rowid);
    rec.setValue("_db", "Barcode");
    return (rec);
  }

}
