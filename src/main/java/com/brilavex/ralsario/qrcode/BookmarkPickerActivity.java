package com.brilavex.ralsario.qrcode;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the browser bookmarks. The picked bookmark comes back as its url in the extra "url".
 */
public class BookmarkPickerActivity extends ListActivity {

	public static final String LOG_TAG = "BookmarkPickerActivity";

	/**
	 * The bookmarks of the browser's content provider.
	 */
	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	protected Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A device without the provider gives no cursor and an empty list.
		cursor = getContentResolver().query(BOOKMARKS_URI,
				new String[] { "_id", "title", "url" },
				"bookmark = ? AND url IS NOT NULL", new String[] { "1" }, null);

		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { "title", "url" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		cursor.moveToPosition(position);
		Intent intent = new Intent();
		intent.putExtra("url", cursor.getString(2));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

}
