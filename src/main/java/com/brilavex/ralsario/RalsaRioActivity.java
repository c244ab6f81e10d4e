/*
 * Handles bitmap uploads by showing a CreateMediaProgressDialog for the record and image URI; the
 * method argument is not read.
 */
package com.brilavex.ralsario;

import android.net.Uri;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.TableRecord;

public class RalsaRioActivity extends MainActivity {

  @Override
  public void uploadBitmap(Uri uri, TableRecord rec, String method) {

    CreateMediaProgressDialog d =
        new CreateMediaProgressDialog(this, rec, uri);
    d.show();
  }

}
