/*
 * Binds the barcode column layout of BarcodeDbTable to a table named Crypt.
 */
package com.brilavex.ralsario.db;

import android.app.Activity;

public class CryptTable extends BarcodeDbTable {

  public static final String TABLE_NAME = "Crypt";

  public CryptTable(Activity parentActivity) {
    super(parentActivity, TABLE_NAME);
  }

}
