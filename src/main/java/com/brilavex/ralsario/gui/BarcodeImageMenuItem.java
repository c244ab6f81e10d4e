/*
 * Menu item that shows a barcode for the selected list record by handing it to EncodeActivity
 * through a zxing ENCODE intent. onClick does its work on a new thread. A UserDbTable record
 * becomes a contact bundle encoded as a QR code. A BarcodeDbTable record has its trimmed _pageid
 * encoded in a format chosen by length. Records of other tables start nothing. onClickDeprec is a
 * separate path that shares a cached barcode image through MediaStore and ACTION_SEND instead.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Contents;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.barcode.EncodeActivity;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.UserDbTable;
import com.ralsario.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

public class BarcodeImageMenuItem extends TabOptMenu {

  public final static String LOG_TAG = BarcodeImageMenuItem.class.getSimpleName();

  protected MenuItem menuItem;

	public BarcodeImageMenuItem(BaseListView list_view) {
		super(list_view, "View Bar Code");
	}

	@Override
	public void onClick(TableRecord rec) {
    super.onClick(rec);

    /* verify user-selected a barcode item */
    if (rec == null)
      return;

    /* prevent gui delay */
    // The thread reads the record of this click.
    final TableRecord record = rec;
    new Thread(new Runnable() {
      public void run() {

    // The activity is fetched, and startActivity is called, on the worker thread.
    Activity activity = getActivity();
    if (record.getTable() instanceof UserDbTable) {
      String name;
      String address;
      String street;
      String city;
      String state;
      String home_phone;
      String cell_phone;
      String emails[];
      Bundle bundle = new Bundle();

      name = record.getValue(UserDbTable.CONTACT_NAME);
      street = record.getValue(UserDbTable.USER_CLASS);
      address = record.getValue(UserDbTable.CONTACT_ADDRESS);
      city = record.getValue(UserDbTable.USER_URL);
      state = record.getValue(UserDbTable.USER_SHOW_COMMENTS);
      home_phone = record.getValue(UserDbTable.CONTACT_HOME_PHONE);
      cell_phone = record.getValue(UserDbTable.CONTACT_MOBILE_PHONE);
      // The USER_NAME value holds a comma list: "x, ,y" splits into x, a blank and y, and the loop
      // below keeps only x and y.
      emails = record.getValue(UserDbTable.USER_NAME).split(",");

      if (name != null && name.length() > 0) {
        bundle.putString("name", name);
      }
      // np counts the filled phone slots, so with an empty home phone the cell phone takes
      // PHONE_KEYS[0] instead of leaving a gap.
      int np = 0;
      if (home_phone.length() != 0) {
        bundle.putString(Contents.PHONE_KEYS[np], home_phone);
        np++;
      }
      if (cell_phone.length() != 0) {
        bundle.putString(Contents.PHONE_KEYS[np], cell_phone);
        np++;
      }
      if (address.length() != 0) {
        bundle.putString("postal", address);
      }
      // ne advances only for non-blank emails, so the EMAIL_KEYS slots fill from 0 without gaps.
      int ne = 0;
      for (int i = 0; i < emails.length; i++) {
        String email = emails[i].trim();
        if (email.length() == 0)
          continue;
        bundle.putString(Contents.EMAIL_KEYS[ne], email);
        ne++;
      }

      // The contact data goes as a Bundle under ENCODE_DATA, with CONTACT_TYPE and the QR_CODE
      // format.
      Intent intent = new Intent(activity, EncodeActivity.class);
      intent.setAction("com.google.zxing.client.android.ENCODE");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
      intent.putExtra("ENCODE_DATA", bundle);
      intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
      activity.startActivity(intent);
    } else if (record.getTable() instanceof BarcodeDbTable) {
      String code = record.getValue("_pageid");
      code = code.trim();
      // Format by length of a code that passes Barcode.isNumeric: 12 gives UPC_A (012345678905,
      // for example), 13 gives EAN_13 and 22 gives CODE_39. Anything else, including letters or
      // numbers of another length, is sent as text in a QR code.
      if (Barcode.isNumeric(code) && code.length() == 12) {
        Intent intent = new Intent(activity, EncodeActivity.class);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", code);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.UPC_A.toString());
        activity.startActivity(intent);
      } else if (Barcode.isNumeric(code) && code.length() == 13) {
        Intent intent = new Intent(activity, EncodeActivity.class);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", code);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.EAN_13.toString());
        activity.startActivity(intent);
      } else if (Barcode.isNumeric(code) && code.length() == 22) {
        Intent intent = new Intent(activity, EncodeActivity.class);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", code);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_39.toString());
        activity.startActivity(intent);
      } else {
        Intent intent = new Intent(activity, EncodeActivity.class);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", code);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
        activity.startActivity(intent);
      }
    }

    }
    }).start();
	}

	/**
	 * Handles BarcodeDbTable records only, on its own thread. It makes sure a barcode image file
	 * is cached, registers that file with MediaStore under the record's title and description, and
	 * offers it to other apps with ACTION_SEND.
	 */
	public void onClickDeprec(TableRecord rec) {

		if (rec != null) {
			final TableRecord record = rec;
      new Thread(new Runnable() {
        public void run() {
		    final Activity activity = getActivity();
        if (record.getTable() instanceof BarcodeDbTable) {
          String code = record.getValue("_pageid");
          code = code.trim();
          String imageURL;
          // The numeric lengths that onClick maps to linear formats pick the code image service;
          // everything else picks the QR image service.
          if (Barcode.isNumeric(code) && (code.length() == 12 || code.length() == 13 || code.length() == 22)) {
            imageURL = "http://images.example/code/?code=" + URLEncoder.encode(code);
          } else {
            imageURL = "http://images.example/qrcode/?code=" + URLEncoder.encode(code);
          }
          // A blank title or blank content falls back to another record value.
          String title = record.getValue(BarcodeDbTable.PRODUCT).trim();
          if (title.equals("")) title = record.getValue("12 " + record.getKeyValue());
          String desc = record.getValue(BarcodeDbTable.PRODUCT_CONTENT).trim();
          if (desc.equals("")) desc = record.getValue(BarcodeDbTable.PRODUCT_DESC).trim();

          // The file name is derived from the image URL, so the image is fetched only when no file
          // exists yet, and it is written only when a drawable came back.
          File f = new File(ImageCache.getDir(activity), ImageCache.getFilename(imageURL));
          if (!f.exists()) {
            ImageCache cache = new ImageCache(activity, imageURL);
            BitmapDrawable d = cache.getDrawable();
            if (d != null)
              cache.setFileContent(imageURL, d);
          }
          try {
            // insertImage throws FileNotFoundException when the file cannot be opened, for
            // instance after a failed fetch; that case shows a toast instead of sharing.
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), f.getAbsolutePath(), title, desc);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, desc);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            activity.startActivity(intent);
          } catch (FileNotFoundException fnf) {
            /* toasts must be shown from the ui thread */
            activity.runOnUiThread(new Runnable() {
              public void run() {
                Toast.makeText(activity, "Bar code image not available.", Toast.LENGTH_SHORT).show();
              }
            });
          }

        }
        }
      }).start();

    }
  }

	@Override
  public Drawable getIcon() {
    return (getIcon(R.drawable.opt_barcode_image));
  }

}
