/*
 * Each test starts the main activity and drives it through menus, row actions or handed-back
 * results. It then checks the outcome in the local database, the rows the test service received,
 * files under the app's Dropbox folder or the shadowed system services. The helpers work on the
 * base class's activity field: fix feeds a simulated GPS position, row writes a local record as a
 * lookup would, action runs a row action once the row is listed, and serverRow reads what the
 * service stored. waitFor and idle run the main looper so that posted work finishes before the
 * assertions.
 */
package com.brilavex.ralsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CursorTreeAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavex.AppTestBase;
import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.dropbox.Dropbox;
import com.brilavex.ralsario.dropbox.DropboxListener;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.html.HTMLSummary;
import com.dropbox.sync.android.DbxAuthActivity;
import com.ralsario.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Location, notifications, the "result" extra, Help, the map
 * and Dropbox.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDropboxTest extends AppTestBase {

	/**
	 * The position that fix() feeds by default. LON is also written as the longitude of every row
	 * given a latitude.
	 */
	private static final double LAT = 40.5, LON = -74.25;

	@Test
	public void showOnMapShowsRowsOfStateAndWarningSendsItsOwnRow() {
		// Location must be on and permitted before start, and a fix must be received, so the
		// activity has a position to send with uploads.
		locationOn();
		start();
		fix();
		// map-a and map-f carry positions, while map-b and map-c have none, which brings up the
		// warning further down.
		row("Scans", "map-a", "UPC", 40.25);
		row("Scans", "map-b", "UPC", 0);
		row("Scans", "map-c", "UPC", 0);
		row("Favorite", "map-f", "UPC", 41.75);
		// Child 1 of the main view is taken as the scans list. The Dropbox test uses child 0 as
		// the product list.
		BaseListView scans = (BaseListView)activity.getMainView().getChildAt(1);

		action(scans, "UPC", "map-a", "Show on Map");
		ScanMapActivity map = Robolectric.buildActivity(ScanMapActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Scan", map.getTitle());
		// Show on Map opens the map with just the chosen row's position, 40.25.
		assertLats(map, 40.25);
		// Goes through the content view's first child and its first child to reach the row of
		// buttons, whose second button is Track.
		ViewGroup bar = (ViewGroup)((ViewGroup)((ViewGroup)map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("Track", ((Button)bar.getChildAt(1)).getText());
		bar.getChildAt(1).performClick();
		// After Track, the map holds the Favorite row's single position, 41.75.
		assertLats(map, 41.75);

		// No on the first row without a position, Yes on the next: the second is sent.
		action(scans, "UPC", "map-b", "Show on Map");
		// Showing a row without a position opens this warning dialog instead of the map.
		Dialog warn = ShadowDialog.getLatestDialog();
		warn.findViewById(R.id.map_warn_no_button).performClick();
		action(scans, "UPC", "map-c", "Show on Map");
		// The same dialog is showing again, now for map-c, so its Yes button acts on map-c.
		assertTrue(warn.isShowing());
		warn.findViewById(R.id.map_warn_yes_button).performClick();
		// idle waits for the upload task to end before the service rows are read.
		idle();
		assertEquals(String.valueOf(LAT), serverRow("Scans", "map-c").get("scanLatitude"));
		assertEquals(null, serverRow("Scans", "map-b"));
	}

	@Test
	public void helpShowsIndexPage() throws Exception {
		start();
		activity.onOptionsItemSelected(menu("Help"));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView page = (WebView)((ViewGroup)help.findViewById(android.R.id.content)).getChildAt(0);
		// Help loads the bundled index page from the assets. The asset is then read directly to
		// check that it covers the settings screens.
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		String html = new Scanner(help.getAssets().open("index.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("Scanner Settings"));
	}

	@Test
	public void dropboxLinkInitsFolderAndExportWritesSummary() throws Exception {
		// With Dropbox stored as on before start, the activity starts the link activity for a
		// result straight away.
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.dropbox", 1);
		start();
		Intent link = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DbxAuthActivity.class.getName(), link.getComponent().getClassName());
		Activity auth = Robolectric.buildActivity(DbxAuthActivity.class, link).setup().get();
		// The auth activity's result code is handed back to the main activity as the link result.
		shadowOf(activity).receiveResult(link, shadowOf(auth).getResultCode(), null);
		File box = new File(activity.getFilesDir(), "Dropbox");
		// Linking fills the app's Dropbox folder with non-empty version and readme files, and the
		// test polls their length until both have content.
		waitFor(() -> new File(box, "version.txt").length() > 0 && new File(box, "readme.txt").length() > 0);
		idle();
		// The linked account is stored locally under its e-mail and is sent to the service with
		// _page set to Dropbox.
		assertNotNull(Database.getInstance(activity).getTable("Dropbox").getRecord("user@example.com"));
		assertEquals("Dropbox", serverRow("Account", "user@example.com").get("_page"));

		TableRecord rec = row("Product", "exp-1", "Electronic", 0);
		// Exporting the product row writes its summary under the file name HTMLSummary.getFilename
		// gives for that record.
		action((BaseListView)activity.getMainView().getChildAt(0), "Electronic", "exp-1", "Export (Dropbox)");
		waitFor(() -> new File(box, HTMLSummary.getFilename(rec)).length() > 0);

		// A file that isn't there is not cached, and a load of it tells the listener.
		String[] told = { null };
		// The listener records a path only when onLoad arrives with no data.
		Dropbox dropbox = MainActivity.getDropbox(new DropboxListener() {
			public void onConnect(Dropbox d, int result) { }
			public void onLoad(Dropbox d, String path, byte[] data, int state) { if (data == null) told[0] = path; }
		});
		assertFalse(dropbox.isCached("none.txt"));
		// loadFile returns true for the missing file, and the missing result comes later through
		// onLoad.
		assertTrue(dropbox.loadFile("none.txt"));
		waitFor(() -> "none.txt".equals(told[0]));
	}

	@Test
	public void locationFixReachesNextScanAndRequest() {
		locationOn();
		start();
		fix();
		// With location on, an app scan made after the fix reaches the service with scanLatitude
		// 40.5.
		assertEquals(String.valueOf(LAT), appScanLatitude("loc.test"));

		// Location off and the app resumed: neither the last fix nor a new one is sent.
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.location", 0);
		// The pause and resume let the activity act on the option that was just switched off.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		fix(40.6892, -74.0445);
		// An empty string means the service row has no scanLatitude key at all.
		assertEquals("", appScanLatitude("loc.off"));
	}

	/** Picks an app to scan and gives the scanLatitude the service stored for it. */
	private String appScanLatitude(String app) {
		activity.onOptionsItemSelected(menu("App"));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("url", "market://details?id=" + app));
		idle();
		Map<String, String> r = serverRow("Scans", "market://details?id=" + app);
		// Gives "" when the key is absent, which is what the location-off case compares against.
		return (r.containsKey("scanLatitude") ? r.get("scanLatitude") : "");
	}

	@Test
	public void progressNotificationTapOpensHistory() throws Exception {
		// Notifications are stored as on before start.
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.notification", 1);
		start();
		// Opening Contacts is expected to post at least one notification.
		activity.onOptionsItemSelected(menu("Contacts"));
		NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		assertFalse(notes.isEmpty());
		// Sending the notification's content intent should bring up an ActivityDialog, and the
		// wait polls the dialogs shown.
		notes.get(0).contentIntent.send();
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ActivityDialog)
					return (true);
			return (false);
		});

		// A note made for a newer activity takes this activity's notification down.
		activity.onOptionsItemSelected(menu("Contacts"));
		// Creating a second activity is enough to remove the notification the first one posted.
		Robolectric.buildActivity(RalsaRioActivity.class).create();
		idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void resultExtraReturnsOkAfterFirstLookup() {
		// With the result extra, the activity finishes on its own and must report RESULT_OK.
		start(new Intent(Intent.ACTION_MAIN).putExtra("result", true));
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	private void locationOn() {
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.location", 1);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private void fix() {
		fix(LAT, LON);
		// Waits until the activity has taken in the fix.
		waitFor(() -> activity.getLocation() != null);
	}

	private void fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** Stores a local row, as a lookup would; lat 0 means no position. */
	private TableRecord row(String table, String id, String page, double lat) {
		TableRecord rec = Database.getInstance(activity).getTable(table).newRecord(id);
		rec.setValue("_page", page);
		rec.setValue("_pageid", id);
		// Rows with a position always get LON as their longitude.
		if (lat != 0) {
			rec.setValue("scanLatitude", lat);
			rec.setValue("scanLongitude", LON);
		}
		// commit stores the record in the local table, where the list's queries can find it.
		rec.commit();
		return (rec);
	}

	/** Picks a row action of the row with the given id in the list's tab page. */
	private void action(BaseListView list, String page, String id, String action) {
		// Switches the list to the named page first, because rows are looked up per page.
		list.setOpt(list.getOpt(page));
		// A row committed after the list loaded does not appear until invalidateData reloads it,
		// so the loop keeps reloading until the row is found.
		waitFor(() -> {
			if (group(list, id) < 0)
				list.invalidateData();
			return (group(list, id) >= 0);
		});
		// The action gets the row's group position, and onActionItemPerformed must report it as
		// handled.
		assertTrue(list.onActionItemPerformed(action, group(list, id)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int group(BaseListView list, String id) {
		CursorTreeAdapter adapter = list.getCursorAdapter();
		// The adapter may be null before the list has loaded, in which case the method gives -1.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			Cursor c = adapter.getGroup(i);
			// Groups are matched on the cursor's _id column, which holds the id given to row().
			if (id.equals(c.getString(c.getColumnIndex("_id"))))
				return (i);
		}
		return (-1);
	}

	private static void assertLats(ScanMapActivity map, double lat) {
		assertEquals(1, map.getPositions().size());
		// Each position is a double array with the latitude at index 0.
		assertEquals(lat, ((double[])map.getPositions().get(0))[0], 1e-9);
	}

	private static Map<String, String> serverRow(String table, String id) {
		// A linear search of the rows the test service stored, giving null when none has the id.
		for (Map<String, String> r : server.rows(table))
			if (id.equals(r.get("_id")))
				return (r);
		return (null);
	}

}
