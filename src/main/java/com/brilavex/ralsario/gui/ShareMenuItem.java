/*
 * Shares a link for the tapped record through the system chooser. Barcode-table records get their
 * product name as the subject and a link chosen by the shape of their _pageid code. Records from
 * any other table get a link built from their _table value and one more field.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

import java.net.URLEncoder;

public class ShareMenuItem extends TabOptMenu {

  protected MenuItem menuItem;

  public ShareMenuItem(BaseListView list_view) {
    super(list_view, "Share url..");
  }

  public void onClick(TableRecord rec) {
    Activity activity = getActivity();

    super.onClick(rec);

    if (rec != null) {
      
      if (rec.getTable() instanceof BarcodeDbTable) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/url");

        String name = rec.getValue(BarcodeDbTable.PRODUCT);
        // An empty name falls back to a value looked up with the record key.
        if (name.equals(""))
          name = rec.getValue("12 " + rec.getKeyValue());
        intent.putExtra(Intent.EXTRA_SUBJECT, name); 
  
        // The code is trimmed before it is classified; an empty code leaves the intent with no
        // text.
        String code = rec.getValue("_pageid").trim();
        if (!code.equals("")) {
          // The lowercase copy is used only for the prefix test, so a code starting with HTTP:
          // matches but is sent in its original case.
          String lcode = code.toLowerCase();
          // Numeric codes of 12 or 13 digits take the barcode path and 22-digit ones a second
          // path; for example, 036000291452 has 12 digits and takes the first.
          if (Barcode.isNumeric(code) && (code.length() == 12 || code.length() == 13))
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.product-lookup.example/barcode/" + code); 
          else if (Barcode.isNumeric(code) && code.length() == 22)
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.product-lookup.example/usps/" + code); 
          else if (lcode.startsWith("geo:") || lcode.startsWith("http:") || lcode.startsWith("https:"))
            intent.putExtra(Intent.EXTRA_TEXT, code); 
          else 
            intent.putExtra(Intent.EXTRA_TEXT, "http://www.product-lookup.example/qrcode/" + URLEncoder.encode(code)); 
        }
  
        activity.startActivity(Intent.createChooser(intent, "Share url via")); 
      } else {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/url");
        String page = rec.getValue("_table");
        String pageid = rec.getValue(13);
        // If either part is empty, the link stops at the site root instead of forming a path with
        // an empty segment.
        if (page.equals("") || pageid.equals("")) {
          intent.putExtra(Intent.EXTRA_TEXT, "http://www.product-lookup.example/"); 
        } else {
          intent.putExtra(Intent.EXTRA_TEXT, "http://www.product-lookup.example/" + page + "/" + pageid  + "/"); 
        }
        activity.startActivity(Intent.createChooser(intent, "Share url via")); 
      }

    }

  }

  public Drawable getIcon() {
    return getIcon(R.drawable.opt_share);
  }

}
