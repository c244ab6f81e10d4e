/*
 * Drives the main screen's options menu items Search, Contacts, History and Crypt, and checks that
 * each ends in a list showing rows from the service. Each test calls start(), picks an item with
 * onOptionsItemSelected, takes the latest dialog from ShadowDialog and waits until a tab of it
 * shows an expected text, using the tab, main and shows helpers of RemoteTestBase. The Crypt test
 * loads its own row after the account exists, because that row must name the account's id as its
 * owner.
 */
package com.brilavex.ralsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.ActivityDialog;
import com.brilavex.ralsario.ContactDialog;
import com.brilavex.ralsario.CryptDialog;
import com.brilavex.ralsario.ScanImportTest;
import com.brilavex.ralsario.SearchDialog;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.gui.TabOpt;
import com.ralsario.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start and the options menu, ending in what the service returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends RemoteTestBase {

	/** A search started with the keyboard's Go lands in a tab named after its _page. */
	@Test
	public void searchResultsLandInTheirPageTab() {
		start();
		activity.onOptionsItemSelected(menu("Search"));
		SearchDialog dlg = (SearchDialog)ShadowDialog.getLatestDialog();
		EditText text = (EditText)dlg.findViewById(R.id.product_search_text);
		text.setText("birds");
		// The editor action stands for the keyboard's Go key, so the search runs without the
		// dialog's button.
		text.onEditorAction(KeyEvent.KEYCODE_ENTER);
		// The first main list's selected sub-tab must turn to Book, the _page of the matching row,
		// before the title is looked for in it.
		waitFor(() -> main(0).getOpt().getName().equals("Book"));
		waitFor(() -> shows(main(0), "Book", "Garden Birds Field Guide"));
	}

	/** An empty Contacts opens the picker; the picked contact is then listed from the service. */
	@Test
	public void contactsListTheAccountsContacts() {
		// Registers the test contacts provider under the contacts authority, so the URI handed
		// back at the pick can be read.
		Robolectric.setupContentProvider(ScanImportTest.Contacts.class, "com.android.contacts");
		start();
		activity.onOptionsItemSelected(menu("Contacts"));
		// With no contacts yet, Contacts starts a pick activity for a result instead of opening a
		// dialog.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands contact 7 back to the activity as if the user had chosen it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		waitFor(() -> server.rows("User").size() == 1);
		idle();

		// The earlier dialog is kept so the wait can tell the new Contacts dialog apart by
		// identity.
		Object before = ShadowDialog.getLatestDialog();
		activity.onOptionsItemSelected(menu("Contacts"));
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		ContactDialog contacts = (ContactDialog)ShadowDialog.getLatestDialog();
		waitFor(() -> shows(tab(contacts, "Contact"), "Contact", "Ann Example"));
	}

	/** History lists the start's refreshes and its searches; its bar offers each search. */
	@Test
	public void historyListsRefreshesAndSearch() {
		start();
		// Each search is left to settle with idle() before the next, so History holds both, in
		// order.
		for (String keyword : new String[] { "Kettle", "Baking" }) {
			search(keyword);
			idle();
		}
		activity.onOptionsItemSelected(menu("History"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivityDialog);
		ActivityDialog dlg = (ActivityDialog)ShadowDialog.getLatestDialog();
		TabOpt baking = tab(dlg, "Search").getOpt("Baking");
		// A sub-tab with a parent view has been placed on the dialog's bar.
		assertNotNull("the bar offers Baking", baking.getParent());
		assertTrue(baking.performClick());
		assertEquals(baking, tab(dlg, "Search").getOpt());
		waitFor(() -> shows(tab(dlg, "Search"), "Baking", "Search Baking"));
		BaseListView refresh = tab(dlg, "Refresh");
		// Each of these tables must have a sub-tab under Refresh, one for each refresh made at the
		// start.
		for (String table : new String[] { "Scans", "Favorite", "Account", "Activity" })
			assertTrue("refresh of " + table, refresh.getOpt(table) != null);
		// Electronic is not one of this test's keywords, so its entry comes from the start.
		waitFor(() -> shows(tab(dlg, "Search"), "Electronic", "Search Electronic"));
	}

	/** Crypt lists the account's encrypted codes the service holds. */
	@Test
	public void cryptListsTheAccountsCodes() throws Exception {
		start();
		// The row below is owned through userOwnerId, so the account id must be known before it is
		// written.
		waitFor(() -> !Options.getApiId(activity).equals(""));
		// The rows go through a temporary file because load reads a File.
		File data = File.createTempFile("crypt", ".json");
		FileWriter w = new FileWriter(data);
		w.write("{\"Crypt\":[{\"_id\":\"crypt-1\",\"_table\":\"Crypt\",\"_page\":\"QRCrypt\","
				+ "\"name\":\"Locker code\",\"userOwnerId\":\"" + Options.getApiId(activity) + "\"}]}");
		w.close();
		server.load(data);

		activity.onOptionsItemSelected(menu("Crypt"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CryptDialog);
		CryptDialog dlg = (CryptDialog)ShadowDialog.getLatestDialog();
		waitFor(() -> shows(tab(dlg, "Crypt"), "QRCrypt", "Locker code"));
	}

	/** Searches the service for the keyword through the Search dialog. */
	private void search(String keyword) {
		// Unlike the Go key in the first test, this helper presses the dialog's search button.
		activity.onOptionsItemSelected(menu("Search"));
		SearchDialog dlg = (SearchDialog)ShadowDialog.getLatestDialog();
		((EditText)dlg.findViewById(R.id.product_search_text)).setText(keyword);
		dlg.findViewById(R.id.product_search_button).performClick();
	}

}
