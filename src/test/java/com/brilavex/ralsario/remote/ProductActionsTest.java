/*
 * Runs the row actions of the Search list's products and checks what reaches the service and the
 * local database. products() starts the app and returns the first main list; act from
 * RemoteTestBase waits for the row, taps its icon and clicks the named item of the popup. Each
 * test then waits until the service's rows, read with server.rows or stored, hold the change, and
 * most also wait for the same value in the app's Database table, since the stored copy follows the
 * service's answer. The table and comment helpers at the end serve those checks.
 */
package com.brilavex.ralsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.brilavex.ralsario.CreateCommentDialog;
import com.brilavex.ralsario.EditProductDialog;
import com.brilavex.ralsario.ProductWikiDialog;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.gui.BaseListView;
import com.brilavex.ralsario.util.Base64Coder;
import com.ralsario.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The row actions on a product of the Search list, ending in what the service returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductActionsTest extends RemoteTestBase {

	/**
	 * Pocket Radio's code, used as its _id in both the Product and the Favorite rows.
	 */
	static final String RADIO = "036000291452";

	private BaseListView products() {
		start();
		return (main(0));
	}

	/** Open Product shows the product's wiki pages from the service. */
	@Test
	public void openProductShowsItsWikiPages() {
		act(products(), "Electronic", "Pocket Radio", "Open Product");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductWikiDialog);
		ProductWikiDialog dlg = (ProductWikiDialog)ShadowDialog.getLatestDialog();
		waitFor(() -> shows(tab(dlg, "Barcode"), "Info", "Fits in a shirt pocket."));
	}

	/** An edited field goes to the service and its echo is stored. */
	@Test
	public void editProductStoresTheServicesEcho() {
		act(products(), "Electronic", "USB Desk Lamp", "Edit Product..");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditProductDialog);
		Dialog dlg = ShadowDialog.getLatestDialog();
		GridView grid = (GridView)dlg.findViewById(R.id.entry_grid);
		// Builds the first entry row of the grid; the test takes it to be the manufacturer field,
		// which the productManufacturer checks confirm.
		EditText maker = (EditText)grid.getAdapter().getView(0, null, grid).findViewById(R.id.entry_row_text);
		maker.setText("Lamp Works GmbH");
		// A key release follows setText, as a typed key would send one.
		maker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
		dlg.findViewById(R.id.entry_ok_button).performClick();
		// The service's row is checked first, then the local record that stores its echo.
		waitFor(() -> "Lamp Works GmbH".equals(stored("Product", "4006381333931").get("productManufacturer")));
		waitFor(() -> table("Product").getRecord("4006381333931").getValue("productManufacturer").equals("Lamp Works GmbH"));
	}

	/** A comment under 32 characters is refused; a longer one is stored as a Wiki comment. */
	@Test
	public void commentOf32CharactersIsStored() {
		BaseListView list = products();
		act(list, "Electronic", "Pocket Radio", "Add Comment..");
		// This text has 18 characters, under the 32 required, so it is refused with a toast.
		comment("Too short to keep.");
		idle();
		assertEquals("Comment must be at least 32 characters.", ShadowToast.getTextOfLatestToast());
		// The Wiki count stays at the one row held before, so nothing was sent.
		assertEquals(1, server.rows("Wiki").size());

		act(list, "Electronic", "Pocket Radio", "Add Comment..");
		// This text has 36 characters, enough to be kept.
		String text = "Good reception even in the basement.";
		comment(text);
		waitFor(() -> server.rows("Wiki").size() == 2);
		// Rows come back in the order they were stored, so index 1 is the new comment.
		Map<String, String> row = server.rows("Wiki").get(1);
		assertEquals(text, row.get("wikiText"));
		assertEquals("Comment", row.get("_page"));
		// The local copy is looked up by the _id the service answered with.
		waitFor(() -> table("Wiki").getRecord(row.get("_id")) != null);

		act(list, "Electronic", "Pocket Radio", "Open Product");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductWikiDialog);
		ProductWikiDialog dlg = (ProductWikiDialog)ShadowDialog.getLatestDialog();
		// The Barcode tab's Comment sub-tab must list exactly the one new comment.
		waitFor(() -> shown(tab(dlg, "Barcode"), "Comment").size() == 1);
	}

	/** A picked image reaches the service as the product's productIcon. */
	@Test
	public void addedImageReachesTheService() throws Exception {
		act(products(), "Electronic", "Pocket Radio", "Add Image..");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		File png = new File(activity.getCacheDir(), "radio.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 64 by 48 PNG is written to the cache folder and returned to the activity as a file
		// URI.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		// getOrDefault covers a row that has no productIcon column yet.
		waitFor(() -> !stored("Product", RADIO).getOrDefault("productIcon", "").equals(""));
		String icon = stored("Product", RADIO).get("productIcon");
		// The icon is Base64 text that must decode to some bytes.
		assertTrue(Base64Coder.decode(icon).length > 0);
		waitFor(() -> table("Product").getRecord(RADIO).getValue("productIcon").equals(icon));
	}

	/** Bar Code Search looks up the row's code. */
	@Test
	public void barCodeSearchFindsTheProduct() {
		act(products(), "Electronic", "USB Desk Lamp", "Bar Code Search");
		// The search leaves an Activity record keyed "Search/" plus the code, and its message must
		// report one record.
		waitFor(() -> table("Activity").getRecord("Search/4006381333931") != null);
		assertEquals("Search on keyword \"4006381333931\" returned 1 records.",
				table("Activity").getRecord("Search/4006381333931").getValue(23));
	}

	/** A tracked product appears in Track; deleting it there removes it on the service too. */
	@Test
	public void trackProductThenDeleteTrackItem() {
		act(products(), "Electronic", "Pocket Radio", "Track Product");
		// Tracking makes one Favorite row on the service, keyed by the product's code.
		waitFor(() -> server.rows("Favorite").size() == 1);
		assertEquals(RADIO, server.rows("Favorite").get(0).get("_id"));
		// main(2) is the Track list.
		waitFor(() -> shows(main(2), "Electronic", "Pocket Radio"));

		act(main(2), "Electronic", "Pocket Radio", "Delete Track Item");
		waitFor(() -> server.rows("Favorite").isEmpty());
		// idle() lets the removal reach the local table before it is checked.
		idle();
		assertNull(table("Favorite").getRecord(RADIO));
	}

	/**
	 * The app's local table of that name.
	 */
	private DatabaseTable table(String name) {
		return (Database.getInstance(activity).getTable(name));
	}

	/**
	 * Fills the latest comment dialog's editor and presses its OK button.
	 */
	private void comment(String text) {
		CreateCommentDialog dlg = (CreateCommentDialog)ShadowDialog.getLatestDialog();
		((EditText)dlg.findViewById(R.id.editor_text)).setText(text);
		dlg.findViewById(R.id.editor_ok_button).performClick();
	}

}
