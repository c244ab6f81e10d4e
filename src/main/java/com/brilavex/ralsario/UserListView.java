/*
 * Base list for user records. Every tab it registers gets web, barcode image, print and refresh
 * menu items and a limit of 20. The constructor stores the dropbox preference and whether /sdcard/
 * exists in two flags.
 */
package com.brilavex.ralsario;

import android.app.Activity;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.BarcodeImageMenuItem;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.GooglePrintMenuItem;
import com.brilavex.ralsario.gui.RefreshMenuItem;
import com.brilavex.ralsario.gui.TabOpt;
import com.brilavex.ralsario.gui.WebMenuItem;

import java.io.File;

public class UserListView extends BaseListView
{

  public final static String LOG_TAG = "UserListView";

  protected boolean dropbox_opt;
  protected boolean sdcard_opt;

  public UserListView(Activity parent, String name)
  {
    super(parent, name);

    dropbox_opt = Options.getBool(parent, "com.ralsario.dropbox");
    // Checked only at construction, so a card that appears later is not seen.
    sdcard_opt = (new File("/sdcard/")).exists();

  }

  @Override
  public void addOpt(TabOpt opt)
  {
    opt.add(new WebMenuItem(this));
    opt.add(new BarcodeImageMenuItem(this)); 

    opt.add(new GooglePrintMenuItem(this));

    opt.add(new RefreshMenuItem(this));

    // The limit is set before the parent registers the option.
    opt.setMax(20);

    super.addOpt(opt);
  }

  @Override
  public void onCreateActions(TableRecord rec)
  {
    super.onCreateActions(rec);
  }

}
