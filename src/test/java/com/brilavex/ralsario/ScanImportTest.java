package com.brilavex.ralsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavex.AppTestBase;
import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.barcode.TEA;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.qrcode.AppPickerActivity;
import com.brilavex.ralsario.qrcode.BookmarkPickerActivity;
import com.brilavex.ralsario.qrcode.ImportActivity;
import com.ralsario.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every way of adding a code ends in a stored, uploaded scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanImportTest extends AppTestBase {

	/**
	 * The scanner hands back a UPC-E; it is kept as UPC-A, uploaded, listed and searched. A
	 * book code of a group without a listed language is kept too.
	 */
	@Test
	public void scannerResultBecomesScanAndSearch() {
		start();
		scan("04252614", "UPC_E");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		String upca = "042100005264";
		waitFor(() -> Database.getInstance(activity).getTable("Activity").getRecord("Search/" + upca) != null);
		assertEquals("1", uploaded(upca).get("codeType"));
		assertEquals(1, Database.getInstance(activity).getTable("Scans").getRecord(upca).getIntValue(11));
		waitFor(() -> scanTabShows("04252614 [UPC]", "1"));

		scan("9786180000005", "EAN_13");
		assertScan("9786180000005", "7");
	}

	/** Text shared from another app becomes a scan. */
	@Test
	public void sharedTextBecomesScan() {
		start();
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note"));
		waitFor(() -> uploaded("Shared note") != null);
	}

	/** New > App lists the launchable apps; the picked one becomes a market link scan. */
	@Test
	public void pickedAppBecomesScan() {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.notes";
		app.activityInfo.name = "com.example.notes.Main";
		app.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
		start();
		pick("App", AppPickerActivity.class, "Notes");
		waitFor(() -> uploaded("market://details?id=com.example.notes") != null);
	}

	/** New > Bookmark lists the browser's bookmarks; the picked url becomes a scan. */
	@Test
	public void pickedBookmarkBecomesScan() {
		Robolectric.setupContentProvider(Bookmarks.class, "browser");
		start();
		pick("Bookmark", BookmarkPickerActivity.class, "Example");
		waitFor(() -> uploaded("http://example.com/") != null);
	}

	/** New > Contact stores the picked contact and shows it in ContactDialog. */
	@Test
	public void pickedContactIsStoredAndShown() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		start();
		activity.onOptionsItemSelected(menu("Contact"));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContactDialog);
		boolean stored = false;
		for (Map<String, String> row : server.rows("User"))
			stored |= "Ann Example".equals(row.get("contactName")) && "555-0100".equals(row.get("contactHomePhone"));
		assertTrue(stored);
	}

	/** New > Location makes a geo scan; a bad latitude makes none. */
	@Test
	public void locationImport() {
		start();
		assertNoScan(() -> enter(open("Location"), "91", "10"));
		enter(open("Location"), "40.5", "-73.25");
		assertScan("geo:40.5,-73.25", "13");
	}

	/** New > QR Code makes a scan of the typed text; blank text makes none. */
	@Test
	public void qrCodeImport() {
		start();
		assertNoScan(() -> type(open("QR Code"), "   "));
		type(open("QR Code"), "Meet at noon");
		assertScan("Meet at noon", "4");
	}

	/** New > USPS makes a scan of a tracking number; other numbers make none. */
	@Test
	public void uspsImport() {
		start();
		assertNoScan(() -> type(open("USPS"), "12345"));
		type(open("USPS"), "9400111899223197428490");
		assertScan("9400111899223197428490", "12");
	}

	/** New > Wifi makes a WIFI: scan; no network name makes none. */
	@Test
	public void wifiImport() {
		start();
		assertNoScan(() -> enter(open("Wifi"), "", "WPA", "secret"));
		enter(open("Wifi"), "Home", "WPA", "secret");
		assertScan("WIFI:S:Home;T:WPA;P:secret;;", "14");
	}

	/** Text opens ImportActivity, whose text becomes a scan; blank text makes none. */
	@Test
	public void textImport() {
		start();
		activity.onOptionsItemSelected(menu("Text"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ImportActivity editor = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
		assertNoScan(() -> editor.findViewById(R.id.editor_ok_button).performClick());
		assertFalse(editor.isFinishing());
		((EditText)editor.findViewById(R.id.editor_text)).setText("Shopping list");
		editor.findViewById(R.id.editor_ok_button).performClick();
		assertTrue(editor.isFinishing());
		assertScan("Shopping list", "4");
	}

	/** Paypal makes a scan of the account's payment link; a non-address makes none. */
	@Test
	public void paypalImport() {
		start();
		assertNoScan(() -> type(open("Paypal"), "shop at example"));
		type(open("Paypal"), "shop@example.com");
		assertScan("https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=shop%40example.com", "8");
	}

	/** Exit closes the app, and so does Back pressed twice. */
	@Test
	public void exitAndBackTwice() {
		start().onOptionsItemSelected(menu("Exit"));
		assertTrue(activity.isFinishing());
		start().onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upcEIsExpandedWithItsCheckDigit() {
		assertEquals("042100005264", Barcode.upcEtoA("04252614"));
		assertEquals("012345000065", Barcode.upcEtoA("01234565"));
		assertEquals("012300000451", Barcode.upcEtoA("01234531"));
	}

	@Test
	public void checkDigitsWeighDigitsByPosition() {
		assertEquals(2, Barcode.upcCheck("03600029145"));
		assertTrue(Barcode.isSSCC("00106141411234567897"));
		assertFalse(Barcode.isSSCC("00106141411234567890"));
		assertTrue(Barcode.isUPCA("012345678905"));
		assertFalse(Barcode.isUPCA("012345678906"));
		assertEquals(9, Barcode.isbnCheck("9781861978769"));
	}

	@Test
	public void teaRoundTripsWithShortKey() throws Exception {
		byte[] plain = "geo:40.5,-73.25".getBytes("ISO-8859-1");
		byte[] enc = new TEA("0".getBytes()).encrypt(plain);
		assertEquals(0, enc.length % 8);
		assertFalse(new String(enc, "ISO-8859-1").contains("geo:"));
		assertArrayEquals(plain, new TEA("0".getBytes()).decrypt(enc));
		assertFalse(java.util.Arrays.equals(plain, new TEA("1".getBytes()).decrypt(enc)));
	}

	/** Scans from the Scan menu; the scanner app hands back the code as the activity resumes. */
	private void scan(String code, String format) {
		activity.onOptionsItemSelected(menu("Scan"));
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", format));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}

	private Map<String, String> uploaded(String code) {
		for (Map<String, String> row : server.rows("Scans"))
			if (code.equals(row.get("_id")))
				return (row);
		return (null);
	}

	private void assertScan(String code, String type) {
		waitFor(() -> uploaded(code) != null);
		assertEquals(type, uploaded(code).get("codeType"));
		assertNotNull(Database.getInstance(activity).getTable("Scans").getRecord(code));
	}

	private void assertNoScan(Runnable entry) {
		int before = server.rows("Scans").size();
		entry.run();
		idle();
		assertEquals(before, server.rows("Scans").size());
	}

	private boolean scanTabShows(String name, String type) {
		BaseListView scans = (BaseListView)activity.getMainView().getChildAt(1);
		for (int i = 0; i < scans.mAdapter.getGroupCount(); i++) {
			View row = scans.mAdapter.getGroupView(i, false, null, scans);
			if (name.equals(((TextView)row.findViewById(R.id.product_row_name)).getText().toString()))
				return (type.equals(((TextView)row.findViewById(R.id.prow_code_type)).getText().toString()));
		}
		return (false);
	}

	private Dialog open(String title) {
		activity.onOptionsItemSelected(menu(title));
		idle();
		return (ShadowDialog.getLatestDialog());
	}

	/** Types into an editor dialog and presses OK. */
	private void type(Dialog dlg, String text) {
		((EditText)dlg.findViewById(R.id.editor_text)).setText(text);
		dlg.findViewById(R.id.editor_ok_button).performClick();
	}

	/** Types into each row of an entry dialog, as its grid shows them, and presses OK. */
	private void enter(Dialog dlg, String... values) {
		GridView grid = (GridView)dlg.findViewById(R.id.entry_grid);
		for (int i = 0; i < values.length; i++) {
			EditText text = (EditText)grid.getAdapter().getView(i, null, grid).findViewById(R.id.entry_row_text);
			text.setText(values[i]);
			text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		}
		dlg.findViewById(R.id.entry_ok_button).performClick();
	}

	/** Opens a picker from the New menu, checks it lists the item, picks it and hands back the result. */
	private void pick(String title, Class<? extends ListActivity> cls, String label) {
		activity.onOptionsItemSelected(menu(title));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ListActivity picker = Robolectric.buildActivity(cls, intent).setup().get();
		ListAdapter list = picker.getListView().getAdapter();
		int pos = -1;
		for (int i = 0; i < list.getCount(); i++) {
			TextView row = (TextView)list.getView(i, null, picker.getListView()).findViewById(android.R.id.text1);
			if (label.equals(row.getText().toString()))
				pos = i;
		}
		assertTrue(label + " listed", pos >= 0);
		picker.getListView().performItemClick(null, pos, list.getItemId(pos));
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The browser's bookmarks, as the device holds them. */
	public static class Bookmarks extends Query {
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { 1, "Example", "http://example.com/" });
			return (c);
		}
	}

	/** One contact with a phone, an address and an e-mail, as the device holds it. */
	public static class Contacts extends Query {
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			String path = uri.getPath();
			MatrixCursor c;
			if (path.startsWith("/contacts/")) {
				c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 7, "Ann Example", 1 });
			} else {
				c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { path.endsWith("phones") ? "555-0100" :
					path.endsWith("emails") ? "ann@example.com" : "1 Main St" });
			}
			return (c);
		}
	}

	public abstract static class Query extends ContentProvider {
		public boolean onCreate() { return (true); }
		public String getType(Uri uri) { return (null); }
		public Uri insert(Uri uri, ContentValues v) { return (null); }
		public int delete(Uri uri, String s, String[] a) { return (0); }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return (0); }
	}

}
