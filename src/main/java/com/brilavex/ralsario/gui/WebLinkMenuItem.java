/*
 * Menu option that opens a web link with an ACTION_VIEW intent when clicked. It remembers the
 * clicked record so that getUrl overrides can build the link from it. The link is fixed at
 * construction, may be null, and is parsed into a Uri on each getUrl call. With no link, the click
 * does nothing beyond the base handling.
 */
package com.brilavex.ralsario.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.brilavex.ralsario.db.TableRecord;
import com.ralsario.R;

public class WebLinkMenuItem extends TabOptMenu {

	public static final String LOG_TAG = WebLinkMenuItem.class.getSimpleName();

	protected String url;

	protected TableRecord record;

	public WebLinkMenuItem(BaseListView list_view, String title) {
		this(list_view, title, null);
	}

	public WebLinkMenuItem(BaseListView list_view, String title, String url) {
		super(list_view, title);
		this.url = url;
	}

	public Uri getUrl() {
		// Returns null when no link was given, and onClick treats that as nothing to open.
		return url == null ? null : Uri.parse(url);
	}

	public void onClick(TableRecord rec) {
		// The record is set before getUrl is called below, because WebMenuItem's getUrl reads it
		// through getRecord.
		record = rec;
		super.onClick(rec);

		Activity activity = getActivity();
		Uri urlObj = getUrl();
		if (urlObj != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, urlObj);
				activity.startActivity(intent);
			} catch (ActivityNotFoundException act_err) {
				Log.w(LOG_TAG, "ACTION_VIEW: " + urlObj, act_err);
			}
		}
	}

	@Override
	public Drawable getIcon() {
		return getIcon(R.drawable.opt_web);
	}

	public TableRecord getRecord() {
		return record;
	}
}
