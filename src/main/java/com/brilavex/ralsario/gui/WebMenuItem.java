/*
 * Menu option that turns the clicked record into a web page link. WebLinkMenuItem.onClick stores
 * the record and then calls the no-argument getUrl here. That method picks a page type from the
 * record's code and builds a query URL that carries the app version and API credentials from
 * Options.
 */
package com.brilavex.ralsario.gui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

import java.net.URLEncoder;

public class WebMenuItem extends WebLinkMenuItem {

	public static final String LOG_TAG = WebMenuItem.class.getSimpleName();

	protected MenuItem menuItem;

	public WebMenuItem(BaseListView list_view) {
		super(list_view,"View on web..");
	}

	public Uri getUrl(TableRecord tr) {
		return getUrl(tr, tr.getValue("_page"), tr.getValue("_pageid"));
	}

	/**
	 * Builds the query from the table name, app version, API id and key, page type and code. Every
	 * value except the table name and version is URL-encoded.
	 */
	public Uri getUrl(TableRecord tr, String name, String code) {
		String url = "https://www.barcode-app.example/wapi.php?wapi=" +
				tr.getTable().getName() +
				"&ver=" + Options.getAppVersion(this.getActivity()) +
						"&authId=" + URLEncoder.encode(Options.getApiId(this.getActivity())) +
						"&authHash=" + URLEncoder.encode(Options.getApiKey(this.getActivity())) +
						"&_page=" + URLEncoder.encode(name) +
						"&_pageid=" + URLEncoder.encode(code);

		return Uri.parse(url); 
	}

	public Uri getUrl() {
		getActivity();
		// Without a clicked record there is no link, so the click opens nothing.
		TableRecord tr = getRecord();
		if (tr == null)
			return null;

		// User table records keep their own _page and _pageid values instead of a page type chosen
		// from the code.
		if (tr.getTable().getName().equals("User")) {
			return getUrl(tr);
		}

		String code = tr.getValue("_pageid").trim();

		/* Full URL */
		if (code.toLowerCase().startsWith("http:") || code.toLowerCase().startsWith("https:"))
			return Uri.parse(code);

		/* Bar Code */
		if (Barcode.isNumeric(code)) {
			// A numeric code of 12 or 13 digits is treated as a bar code; e.g. "4006381333931"
			// gets the page "Barcode". Numeric codes of other lengths fall through to the checks
			// below.
			if (code.length() == 12 || code.length() == 13)
				return getUrl(tr, "Barcode", code);
		}

		/* USPS Tracking Code */
		if (Barcode.isNumeric(code) && code.length() == 22) {
			// Only a 22-digit numeric code gets the USPS page. Anything else, including numeric
			// codes of other lengths, gets the QRCode page.
			return getUrl(tr, "USPS", code);
		}

		/* QR Code */
		return getUrl(tr, "QRCode", code);
	}

	@Override
	public Drawable getIcon() {
		return getIcon(R.drawable.opt_web);
	}
}
