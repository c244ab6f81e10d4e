/*
 * Drives the account, network and scanner settings screens from the main activity's menu and
 * checks that each control's change reaches the stored options and the code that reads them. open
 * picks a menu item, takes the intent the main activity started and builds that screen, and opt
 * finds one of the screen's options by its token. Each test stores the values it depends on before
 * start, then works the controls and checks the option file, the database, the request URL or the
 * scan intent.
 */
package com.brilavex.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.brilavex.AppTestBase;
import com.brilavex.ralsario.RalsaRioActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.RecData;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.gui.SliderBar;
import com.brilavex.ralsario.options.AccountOptions;
import com.brilavex.ralsario.options.NetworkOptions;
import com.brilavex.ralsario.options.ScannerOptions;
import com.brilavex.ralsario.remote.RemoteTask;

import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreensTest extends AppTestBase {

	/**
	 * The application context used by every Options call. AppTestBase has already pointed its API
	 * URL at the test service.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Picks the menu item on the main activity and builds the screen it starts. */
	private <T extends OptionsActivity> T open(RalsaRioActivity main, String title, Class<T> cls) {
		// menu builds a fresh options menu from the running activity, so the item selected is one
		// the activity itself offers.
		main.onOptionsItemSelected(menu(title));
		Intent next = shadowOf(main).getNextStartedActivity();
		// Checks that the started intent targets the expected screen class before that class is
		// built from it.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return (Robolectric.buildActivity(cls, next).setup().get());
	}

	private static Option opt(OptionsActivity screen, String token) {
		for (Object o : screen.opt_list) {
			if (((Option)o).getToken().equals(token))
				return ((Option)o);
		}
		// fail throws, so the null return below is never reached and only satisfies the compiler.
		fail("no option " + token);
		return (null);
	}

	@Test
	public void accountSettingsStoreIdAndLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location is stored as off before start, so no location listener is expected after start.
		Options.setValue(ctx, AccountOptions.OPT_LOCATION, 0);
		RalsaRioActivity main = start();
		// The API id is filled in after start, so the test polls until a non-empty one is stored.
		waitFor(() -> Options.getApiId(ctx).length() > 0);
		String id = Options.getApiId(ctx);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		AccountOptions screen = open(main, "Account Settings", AccountOptions.class);
		Button idButton = (Button) opt(screen, AccountOptions.OPT_USER_ID).getView();
		assertEquals(id, idButton.getText().toString());
		CheckBox loc = (CheckBox) opt(screen, AccountOptions.OPT_LOCATION).getView();
		assertFalse(loc.isChecked());

		// the id list: a pick is stored and the dialog closes
		Options.getInstance(ctx).options.setValue(AccountOptions.OPT_USER_ID, "");
		// The stored id was cleared just above, so only the pick can put it back.
		idButton.performClick();
		StringListDialog dlg = (StringListDialog) ShadowDialog.getLatestDialog();
		// The list offers exactly one id, and picking position 0 must restore the id read before.
		assertEquals(1, dlg.view.getCount());
		dlg.view.performItemClick(null, 0, 0);
		assertFalse(dlg.isShowing());
		assertEquals(id, Options.getApiId(ctx));

		// location on: the main activity now asks for location updates
		loc.performClick();
		// initLocationUpdate is called directly because the main activity is not restarted after
		// the option changes.
		main.initLocationUpdate();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void networkSettingsStoreSslAndExpiration() {
		Options.setValue(ctx, NetworkOptions.OPT_NET_SSL, 1);
		// Values stored before start are what the screen shows: the slider reads 20 as "20 Days"
		// and the SSL box is checked.
		Options.setValue(ctx, NetworkOptions.OPT_EXPIRE_TIME, 20);
		RalsaRioActivity main = start();
		NetworkOptions screen = open(main, "Network Settings", NetworkOptions.class);

		IntOption expOpt = (IntOption) opt(screen, NetworkOptions.OPT_EXPIRE_TIME);
		SliderBar exp = (SliderBar) expOpt.getView();
		assertEquals(20, exp.getProgress());
		assertEquals("20 Days", exp.getOverlayText());
		exp.setProgress(3);
		expOpt.onStopTrackingTouch(exp); // the slider is released
		// The product table's expire time should be three days from now, that is now + 3 × 86400
		// seconds, with 5 seconds of slack for elapsed time.
		long now = System.currentTimeMillis() / 1000;
		assertEquals(now + 3 * 86400,
				Database.getInstance(main).getTable("Product").currentExpireTime(), 5);

		CheckBox ssl = (CheckBox) opt(screen, NetworkOptions.OPT_NET_SSL).getView();
		assertTrue(ssl.isChecked());
		// This click turns SSL off again. The URL checks below then expect the plain http address
		// of the test service.
		ssl.performClick();

		final String[] url = new String[1];
		// mapiRequest is overridden to capture the URL that getRawHtml builds instead of sending
		// anything. doAction and getType are stubs.
		RemoteTask task = new RemoteTask(main, "Product") {
			public TableRecord doAction() { return (null); }
			public String getType() { return ("test"); }
			public String mapiRequest(String u, Enumeration keys) { url[0] = u; return (null); }
		};
		task.getRawHtml(null);
		assertEquals("http://127.0.0.1:" + port + "/", url[0]);
		// With the stored URL emptied, getRawHtml falls back to a built-in host on port 80.
		Options.setValue(ctx, "com.ralsario.api_url", "");
		task.getRawHtml(null);
		assertEquals("http://api.service.example:80/", url[0]);
	}

	@Test
	public void scannerSettingsOutliveTheProcess() {
		// Beep is stored as off before start, so the screen must show the stored value rather than
		// a default.
		Options.setValue(ctx, ScannerOptions.OPT_SCAN_BEEP, 0);
		RalsaRioActivity main = start();
		ScannerOptions screen = open(main, "Scanner Settings", ScannerOptions.class);
		assertFalse(((CheckBox) opt(screen, ScannerOptions.OPT_SCAN_BEEP).getView()).isChecked());
		CheckBox focus = (CheckBox) opt(screen, ScannerOptions.OPT_SCAN_CONT_FOCUS).getView();
		assertFalse(focus.isChecked());
		focus.performClick();

		// Reopening builds a new screen, which must read back the focus value the click stored.
		screen = open(main, "Scanner Settings", ScannerOptions.class);
		assertTrue(((CheckBox) opt(screen, ScannerOptions.OPT_SCAN_CONT_FOCUS).getView()).isChecked());
		// a new process loads the stored file
		assertTrue(new Options(ctx).options.getBoolValue(ScannerOptions.OPT_SCAN_CONT_FOCUS));

		// the decode options are the formats the scan asks for
		assertEquals("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,QR_CODE,DATA_MATRIX", scanFormats(main));
		((CheckBox) opt(screen, ScannerOptions.OPT_SCAN_QRCODE).getView()).performClick();
		// Unchecking QR code drops QR_CODE from the list, while the other formats keep their
		// order.
		assertEquals("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,DATA_MATRIX", scanFormats(main));
	}

	private String scanFormats(RalsaRioActivity main) {
		main.onOptionsItemSelected(menu("Scan"));
		// Picking Scan starts the scanner for a result, and that intent's SCAN_FORMATS extra lists
		// the enabled formats as comma-separated names.
		return (shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("SCAN_FORMATS"));
	}

	@Test
	public void missingKeysReadFalseAndZero() {
		// No activity is needed: a key never stored reads as false and 0.
		assertFalse(Options.getBool(ctx, "com.ralsario.none"));
		assertEquals(0, Options.getInt(ctx, "com.ralsario.none"));
	}

	@Test
	public void setDefaultsKeepsStoredValues() {
		start();
		// One option is removed and two are changed before setDefaultOptions. This shows that
		// defaults fill only missing keys: the retry time comes back as 300, while 4 and false
		// stay.
		Options.getInstance(ctx).options.remove(NetworkOptions.OPT_NET_RETRY_TIME);
		Options.setValue(ctx, NetworkOptions.OPT_EXPIRE_TIME, 4);
		Options.setValue(ctx, NetworkOptions.OPT_NET_SSL, 0);
		NetworkOptions.setDefaultOptions();
		// A new Options reads the stored file, so these checks see what was written rather than
		// the in-memory copy.
		RecData stored = new Options(ctx).options;
		assertEquals(300, stored.getIntValue(NetworkOptions.OPT_NET_RETRY_TIME));
		assertEquals(4, stored.getIntValue(NetworkOptions.OPT_EXPIRE_TIME));
		assertFalse(stored.getBoolValue(NetworkOptions.OPT_NET_SSL));
	}

}
