/*
 * Temporary menu option for one vendor offer. Its label and link come from a barcode record when
 * it is constructed, and clicking it opens the link with an ACTION_VIEW intent. The link is stored
 * as a parsed Uri. A missing link, or no app able to handle it, only writes to the log.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;

import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class VendorMenuItem extends TabOptMenu {

	public static final String LOG_TAG = "VendorMenuItem";

	protected Uri url;

	protected MenuItem menuItem;

	public VendorMenuItem(BaseListView list_view, TableRecord rec) {
		// The label is the record's table name with "Arch" removed, followed by the price rounded
		// to a whole number; e.g. table "StoreArch" at 12.6 gives "Store $13".
		super(list_view,rec.getValue("_table").replace("Arch", "") + " $"
				+ (Math.round(rec.getDoubleValue(BarcodeDbTable.PRODUCT_PRICE))));

		this.setUrl(rec.getValue(BarcodeDbTable.PRODUCT_URL));
	}

	public void onClick(TableRecord rec) {
		Activity activity = getActivity();

		super.onClick(rec);

		// The link is read through getUrl, so a subclass can supply a different one.
		Uri url = getUrl();
		if (url == null) {
			Log.d(LOG_TAG, "onClick: no url available.");
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException act_err) {
			// When no installed app can view the link, the click only logs a warning.
			Log.w(LOG_TAG, "ACTION_VIEW: " + url, act_err);
		}
	}

	public void setUrl(String u) {
		url = Uri.parse(u);
	}

	public Uri getUrl() {
		return url;
	}

	public boolean isTemporary() {
		return true;
	}


	@Override
	public Drawable getIcon() {
		return getIcon(R.drawable.opt_vendor);
	}
}
