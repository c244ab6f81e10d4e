/*
 * Defines the wiki table's column layout for subclasses, which supply the table name, with each
 * int constant being the position of its name in WIKIDB_TABLE_COLS. New records get "Wiki" in _db,
 * and getState turns a state number into its label. Record lookup is passed straight to
 * DatabaseTable.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

/**
 * The information contained in each entry within this table includes the 
 *  following table cells. 
 */
public abstract class WikiDbTable extends DatabaseTable {

  /**
   * Each constant must match its name's position in WIKIDB_TABLE_COLS.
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

  public static final int WIKI_USER_ID = 11;

  public static final int WIKI_USER_NAME = 12;

  public static final int WIKI_PAGE_ID = 13;

  public static final int WIKI_FILE_ID = 14;

  public static final int WIKI_CREATE_TIME = 15;

  public static final int WIKI_MODIFY_TIME = 16;

  public static final int WIKI_COMMENT_TIME = 17;

  public static final int WIKI_MIME = 18;

  public static final int WIKI_RANK = 19;

  public static final int WIKI_XML = 20;

  public static final int WIKI_TEXT = 21;

  public static final int WIKI_DESC = 22;

  public static final int WIKI_EXCERPT = 23;

  public static final int WIKI_INTRO = 24;

  public static final int WIKI_FEED = 25;

  public static final int WIKI_TITLE = 26;

  public static final int WIKI_URL = 27;

  public static final int WIKI_EDIT_MODE = 28;

  public static final int WIKI_VIEW_MODE = 29;

  public static final int WIKI_TOPIC = 30;

  public static final int WIKI_GROUP_ID = 31;

  public static final int WIKI_GROUP_NAME = 32;

  public static final int WIKI_TRACK_BACK = 33;

  public static final int WIKI_WATCHER = 34;

  /* rendered HTML */
  public static final int WIKI_HTML = 35;

  public static final int WIKI_OWNER_ID = 36;

  public static final int WIKI_OWNER_NAME = 37;

  public static final int WIKI_OWNER_MODE = 38;

  public static final int WIKI_CATEGORY = 39;

  public static final int WIKI_PUBLISH_TIME = 40;

  /**
   * These two are declared out of numeric order, but they match the array, where wikiRevision is
   * at 41 and wikiName is last at 42.
   */
  public static final int WIKI_NAME = 42;

  public static final int WIKI_REVISION = 41;

  /**
   * Holds 43 names, and the first 11 are the same as in the user layout.
   */
  public static final String[] WIKIDB_TABLE_COLS = new String[] { "_id",
      "_create", "_modify", "_expire", "_access", "_db", "internalAux",
      "_parentRowid", "_table", "_page", "_pageid", "wikiUserId",
      "wikiUserName", "wikiPageId", "wikiFileId", "wikiCreateTime",
      "wikiModifyTime", "wikiCommentTime", "wikiMime", "wikiRank", "wikiXml",
      "wikiText", "wikiDesc", "wikiExcerpt", "wikiIntro", "wikiFeed",
      "wikiTitle", "wikiUrl", "wikiEditMode", "wikiViewMode", "wikiTopic",
      "wikiGroupId", "wikiGroupName", "wikiTrackBack", "wikiWatcher",
      "wikiHtml", "wikiOwnerId", "wikiOwnerName", "wikiOwnerMode",
      "wikiCategory", "wikiPublishTime", "wikiRevision", "wikiName" };

  public WikiDbTable(Activity activity, String tableName) {
    super(activity, tableName, WIKIDB_TABLE_COLS);
  }

  @Override
  public TableRecord getRecord(String keyValue) {
    return (super.getRecord(keyValue));
  }

  public static final String[] UPC_STATE_LABELS = new String[] { "request",
      "success", "unlisted" };

  public static final int STATE_REQUEST = 0;

  public static final int STATE_SUCCESS = 1;

  public static final int STATE_UNLISTED = 2;

  public String getState(int state) {
    // Out-of-range numbers give an empty string, so 1 gives "success" while -1 or 3 give "".
    return (state >= 0 && state < UPC_STATE_LABELS.length ? UPC_STATE_LABELS[state]
        : "");
  }

  @Override
  public TableRecord newRecord(String keyValue) {
    TableRecord rec = super.newRecord(keyValue);
    // Tags the record with its database name in the _db column.
    rec.setValue(TableRecord.DB_NAME, "Wiki");
    return (rec);
  }

}
