/*
 * Lists every launcher activity on the device by its label, sorted by display name, and returns
 * the picked app's package as a market link. The adapter rows are added in the order of apps, so a
 * tapped position indexes apps directly.
 */
package com.brilavex.ralsario.qrcode;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps. The picked app comes back as its market link in the extra "url".
 */
public class AppPickerActivity extends ListActivity {

	public static final String LOG_TAG = "AppPickerActivity";

	protected List<ResolveInfo> apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(launcher, 0);
		// Sorting before the adapter is filled keeps each row's position equal to its index in
		// apps, which onListItemClick needs.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		ArrayAdapter<CharSequence> adapter =
			new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
		for (ResolveInfo app : apps)
			adapter.add(app.loadLabel(pm));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("url", "market://details?id=" + apps.get(position).activityInfo.packageName);
		setResult(RESULT_OK, intent);
		finish();
	}

}
