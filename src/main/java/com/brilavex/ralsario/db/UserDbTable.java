/*
 * Defines the user table's column layout, where each int constant is the position of its name in
 * USER_TABLE_COLS, and passing that array to DatabaseTable makes those positions the indices that
 * TableRecord's index overloads resolve. New records get "User" in _db and a generated userPass
 * built from the record's secure id and the key. SHA1 hashes that value when it can, and the
 * secure id in hex is stored when hashing fails.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

import com.brilavex.ralsario.util.SHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The information contained in each entry within this table includes the 
 *  following table cells.
 */
public class UserDbTable extends DatabaseTable {

  /**
   * Each constant must equal the position of its name in USER_TABLE_COLS, so inserting a name
   * shifts every later index.
   */
  public static final int COL_ID = 0;

  public static final int COL_CREATE_DATE = 1;

  public static final int COL_MODIFY_DATE = 2;

  public static final int COL_EXPIRE_DATE = 3;

  public static final int COL_ACCESS_DATE = 4;

  public static final int COL_DB_NAME = 5;

  public static final int COL_UNUSED = 6;

  /**
   * This is index 7, while TableRecord.PARENT_ROW_ID is the same column's name.
   */
  public static final int PARENT_ROW_ID = 7;

  public static final int PARENT_TABLE = 8;

  public static final int PARENT_PAGE = 9;

  public static final int PARENT_PAGE_ID = 10;
  
  public static final int USER_NAME = 11;

  /* Stored password is hashed. */
  public static final int USER_PASS = 12;

  public static final int USER_HASH = 13;
  
  public static final int USER_CONFIRM = 14;

  public static final int USER_CONFIRM_DATE = 15;

  public static final int USER_PAGE_REF = 16;

  public static final int USER_PRODUCT_REF = 17;

  public static final int USER_LOCALE = 18; 

  public static final int USER_ICON = 19; 

  public static final int USER_THEME = 20; 

  public static final int USER_MOTTO = 21; 
  
  public static final int USER_WATCH_MAIL = 22; 

  public static final int USER_SHOW_COMMENTS = 23; 

  public static final int USER_SHOW_FILES = 24;

  public static final int CONTACT_NAME = 25; 
  public static final int CONTACT_ADDRESS = 26; 
  public static final int CONTACT_STATE = 27; 
  public static final int CONTACT_CITY = 28; 
  public static final int CONTACT_COUNTRY = 29; 
  public static final int CONTACT_ZIP = 30; 

  public static final int CONTACT_MOBILE_PHONE = 31; 
  public static final int CONTACT_HOME_PHONE = 32; 

  public static final int CONTACT_BIRTH_DATE = 33; 
  public static final int CONTACT_SEX = 34; 

  public static final int CONTACT_LATITUDE = 35; 
  public static final int CONTACT_LONGITUDE = 36;

  public static final int USER_CLASS = 37; 

  public static final int USER_GUEST = 38; 
  
  public static final int USER_URL = 39;

  public static final int FACEBOOK_ID = 40;

  public static final int SCAVENGE_OPT = 41;

  public static final int SCAVENGE_POINTS = 42;

  public static final int SCAVENGE_PAGE_ID = 43;

  public static final int SCAVENGE_RANK = 44;

  public static final int MEDIA_OPT = 45;

  public static final int MEDIA_POPUP_OPT = 46;

  public static final int MEDIA_SHUFFLE_OPT = 47;

  public static final int MEDIA_ASIN = 48;

  public static final int MEDIA_URL = 49;

  public static final int MEDIA_FILE_ID = 50;

  public static final int WEBSITE_URL = 51;

  public static final int WEBSITE_NAME = 52;

  public static final int WEBSITE_TYPE = 53;

  /**
   * Holds 54 names in index order, from _id at 0 to websiteType at 53.
   */
  public static final String[] USER_TABLE_COLS = new String[] { 
      "_id", 
      "_create", "_modify", "_expire", "_access", 
      "_db", "internalAux", "_parentRowid", 
      "_table", "_page", "_pageid", 
      "userName", 
      "userPass", "userHash", "userConfirm", "userConfirmDate",
      "userPageRef", "userProductRef", "userLocale", "userIcon", "userTheme",
      "userMotto", "userWatchMail", "userShowComments", "userShowFiles",
      "contactName", "contactAddress", "contactState", "contactCity",
      "contactCountry", "contactZip", "contactMobilePhone",
      "contactHomePhone", "contactBirthDate", "contactSex", 
      "contactLatitude", "contactLongitude", "userClass", "userGuest",
      "userUrl", "facebookId", "scavengeOpt", "scavengePoints", 
      "scavengePageId", "scavengeRank", "mediaOpt", "mediaPopupOpt", 
      "mediaShuffleOpt", "mediaAsin", "mediaUrl", "mediaFileId", 
      "websiteUrl", "websiteName", "websiteType" };

  public UserDbTable(Activity activity, String tableName) {
    super(activity, tableName, USER_TABLE_COLS);
  }

  @Override
  public TableRecord newRecord(String keyValue) {
    TableRecord rec = super.newRecord(keyValue);
    // Tags the record with its database name in the _db column.
    rec.setValue(TableRecord.DB_NAME, "User");

    /* store a hash of a random salt and the key value as the password, so that it can't be
       worked out from the key. */
    if (keyValue == null)
      keyValue = "";
    try {
      // The hashed text is the secure id, a colon and the key, so key "abc" hashes "<id>:abc", and
      // a null key leaves the text ending in the colon.
      rec.setValue(USER_PASS, SHA1.hash(rec.getSecureId() + ":" + keyValue));
    }
    catch (NoSuchAlgorithmException e) {
      // Either hashing failure stores the secure id as hexadecimal text instead of a hash.
      rec.setValue(USER_PASS, Long.toHexString(rec.getSecureId()));
    } catch (UnsupportedEncodingException e) {
      rec.setValue(USER_PASS, Long.toHexString(rec.getSecureId()));      
    }

    return (rec);
  }

}
