package com.brilavex.ralsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import com.brilavex.dialog.ModifyGroupDialog;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.gui.BaseListView;
import com.ralsario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The row actions on a scan of the Scan list, ending in what the service returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActionsTest extends RemoteTestBase {

	static final String CODE = "Garden gate";

	/** A scan shared in from another app once the account is made, uploaded and listed. */
	private BaseListView scans() {
		start();
		waitFor(() -> !Options.getApiId(activity).equals(""));
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, CODE));
		waitFor(() -> stored("Scans", CODE) != null);
		return (main(1));
	}

	/** Mark Location sends the scan with where the user is. */
	@Test
	public void markLocationStoresThePosition() {
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.location", 1);
		BaseListView list = scans();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.5);
		here.setLongitude(-73.25);
		shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		act(list, stored("Scans", CODE).get("_page"), CODE, "Mark Location");
		waitFor(() -> "40.5".equals(stored("Scans", CODE).get("scanLatitude")));
		assertEquals("-73.25", stored("Scans", CODE).get("scanLongitude"));
		waitFor(() -> Database.getInstance(activity).getTable("Scans").getRecord(CODE).getValue("scanLatitude").equals("40.5"));
	}

	/** Modify Group moves the row to the tab of its new group. */
	@Test
	public void modifyGroupMovesTheRow() {
		BaseListView list = scans();
		act(list, stored("Scans", CODE).get("_page"), CODE, "Modify Group");
		ModifyGroupDialog dlg = (ModifyGroupDialog)ShadowDialog.getLatestDialog();
		((AutoCompleteTextView)dlg.findViewById(R.id.modify_group_text)).setText("Garden");
		dlg.findViewById(R.id.modify_group_ok_button).performClick();
		waitFor(() -> "Garden".equals(stored("Scans", CODE).get("_page")));
		waitFor(() -> shows(list, "Garden", CODE));
	}

	/** Synchronize forgets the local scans and reloads them from the service. */
	@Test
	public void synchronizeReloadsTheScans() {
		BaseListView list = scans();
		String page = stored("Scans", CODE).get("_page");
		act(list, page, CODE, "Synchronize");
		idle();
		waitFor(() -> Database.getInstance(activity).getTable("Scans").getRecord(CODE) != null);
		waitFor(() -> shows(list, page, CODE));
	}

}
