/*
 * Binds the barcode column layout of BarcodeDbTable to a table named Code.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class CodeTable extends BarcodeDbTable {

  public static final String TABLE_NAME = "Code";

  public CodeTable(Activity parentActivity) {
    super(parentActivity, TABLE_NAME);
  }

}
