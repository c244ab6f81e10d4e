package com.brilavex.ralsario.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brilavex.AppTestBase;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.PrintDialogActivity;
import com.brilavex.ralsario.RalsaRioView;
import com.brilavex.ralsario.barcode.EncodeActivity;
import com.brilavex.ralsario.util.Base64Coder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralsario.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The lists of the main screen and the row actions that end outside the server,
 * each run from the QuickAction popup of a product row, as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

	static final String RADIO = "036000291452", LAMP = "4006381333931", TEXT = "HELLO-QR";

	/** Products the start-up search for "Electronic" finds: 33 in that tab, one "Offer". */
	@BeforeClass
	public static void products() throws Exception {
		// The code's fixed /sdcard paths are the device's: this run provides the folder.
		new File("/sdcard").mkdirs();
		StringBuilder json = new StringBuilder("{\"Product\":[");
		json.append(row(RADIO + "-v", RADIO, "Offer", "ShopArch", "20.4", "Electronic offer"));
		json.append(row(RADIO, RADIO, "Electronic", "Product", "5",
				"A radio, see <a href='http://maker.example/radio?x=1'>maker</a>."));
		json.append(row(LAMP, LAMP, "Electronic", "Product", "5", "A lamp"));
		json.append(row(TEXT, TEXT, "Electronic", "Product", "5", "A tag"));
		for (int i = 0; i < 30; i++) {
			String code = String.format("%011d", 12345000000L + i);
			int sum = 0;
			for (int j = 0; j < 11; j++)
				sum += (code.charAt(j) - '0') * (j % 2 == 0 ? 3 : 1);
			code += (10 - sum % 10) % 10;
			json.append(row(code, code, "Electronic", "Product", "0", "Gadget"));
		}
		File f = File.createTempFile("lists", ".json");
		Files.write(f.toPath(), (json.substring(0, json.length() - 1) + "]}").getBytes("UTF-8"));
		server.load(f);
	}

	static String row(String id, String code, String page, String table, String price, String text) {
		return ("{\"_id\":\"" + id + "\",\"_db\":\"Barcode\",\"_table\":\"" + table + "\",\"_page\":\""
				+ page + "\",\"_pageid\":\"" + code + "\",\"name\":\"Item " + id + "\",\"productPrice\":\""
				+ price + "\",\"productUrl\":\"http://shop.example/" + id + "\",\"productContent\":\""
				+ text + "\"},");
	}

	@Test
	@Config(shadows = FrameworkViewAnimator.class)
	public void tabsFlingSubTabsExpandAndScroll() throws Exception {
		// Two scans of this account on the server, worth 7 and 5 points.
		String account = post("mapi=Account");
		Matcher m = Pattern.compile("\"_id\":\"(\\w+)\".*\"userPass\":\"(\\w+)\"").matcher(account);
		assertTrue(account, m.find());
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.user_id", m.group(1));
		Options.setValue(RuntimeEnvironment.getApplication(), "com.ralsario.user_pass", m.group(2));
		for (int i = 7; i > 4; i -= 2)
			post("mapi=Scans&action=create&authId=" + m.group(1) + "&authPass=" + m.group(2) + "&_id=S" + i
					+ "&_db=Barcode&_page=UPC&_pageid=S" + i + "&name=S&scanCount=" + i);

		BaseListView search = startSearch();
		RalsaRioView main = activity.getMainView();

		// Tab buttons share the width of the bar, and a tap switches the list.
		Button scan = tabButton("Scan");
		assertEquals(((View) scan.getParent()).getWidth() / 3, scan.getWidth(), 1);
		scan.performClick();
		assertEquals(1, main.getDisplayedChild());
		TabOpt points = ((BaseListView) main.getChildAt(1)).getOpt("Points");
		waitFor(() -> "Points: 12".equals(points.getText().toString()));

		// A leftward fling shows the next list, a rightward one the previous.
		fling(300, 100);
		assertEquals(2, main.getDisplayedChild());
		fling(100, 300);
		fling(100, 300);
		assertEquals(0, main.getDisplayedChild());

		// Sub-tabs filter the list and show their counts.
		search.getOpt("Offer").performClick();
		waitFor(() -> search.mAdapter.getGroupCount() == 1);
		waitFor(() -> "Offer (1)".equals(search.getOpt("Offer").getText().toString()));
		search.getOpt("Electronic").performClick();
		waitFor(() -> "Electronic (33)".equals(search.getOpt("Electronic").getText().toString()));

		// Expanding a row shows its text.
		expand(search, RADIO, "A radio, see maker.");

		// Scrolling to the end raises the limit, and more rows come.
		int max = search.getOpt().getMax();
		int rows = search.mAdapter.getGroupCount();
		assertTrue(rows + " rows", rows < 33);
		search.setSelection(search.getCount() - 1);
		waitFor(() -> search.getOpt().getMax() > max && search.mAdapter.getGroupCount() > rows);
	}

	@Test
	public void viewBarCode() throws Exception {
		BaseListView search = startSearch();
		String[] codes = { RADIO, LAMP, TEXT };
		BarcodeFormat[] formats = { BarcodeFormat.UPC_A, BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE };
		for (int i = 0; i < codes.length; i++) {
			Intent intent = action(search, codes[i], "View Bar Code");
			EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, intent).setup().get();
			ImageView image = (ImageView) ((ViewGroup) encode.findViewById(android.R.id.content)).getChildAt(0);
			Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
			int[] pixels = new int[b.getWidth() * b.getHeight()];
			b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
			assertEquals(codes[i], read.getText());
			assertEquals(formats[i], read.getBarcodeFormat());
		}
	}

	@Test
	public void webLinks() {
		BaseListView search = startSearch();
		String web = action(search, RADIO, "View on web..").getDataString();
		assertTrue(web, web.startsWith("https://www.barcode-app.example/wapi.php?wapi=Product&"));
		assertTrue(web, web.endsWith("&_page=Barcode&_pageid=" + RADIO));
		assertEquals("http://shop.example/" + RADIO + "-v", action(search, RADIO, "Shop $20").getDataString());

		// A link tapped in the row's text becomes an action of its own.
		expand(search, RADIO, "A radio").performClick();
		assertEquals("http://maker.example/radio?x=1", action(search, RADIO, "maker.example radio").getDataString());

		// A vendor link that no installed app opens leaves the app running.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(search, RADIO, "Shop $20");
	}

	@Test
	public void exportToSDCard() throws Exception {
		BaseListView search = startSearch();
		File out = new File(Environment.getExternalStorageDirectory(),
				"ralsaRio/summary/" + Math.abs(RADIO.hashCode()) + ".htm");
		tap(search, RADIO, "Export (SDCard)");
		waitFor(() -> out.exists() && read(out).endsWith("</html>"));
		assertTrue(read(out).contains("<h1>Item " + RADIO + "</h1>"));
	}

	@Test
	public void printGoogle() throws Exception {
		BaseListView search = startSearch();
		Intent intent = action(search, RADIO, "Print (Google)");
		File file = new File("/sdcard/ralsaRio/" + RADIO + ".htm");
		assertEquals("file:///sdcard/ralsaRio/" + RADIO + ".htm", intent.getDataString());
		assertEquals("text/html", intent.getType());

		PrintDialogActivity print = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) print.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PrintDialogActivity.PRINT_DIALOG_URL, shadowOf(web).getLastLoadedUrl());
		PrintDialogActivity.PrintDialogJavaScriptInterface js = (PrintDialogActivity.PrintDialogJavaScriptInterface)
				shadowOf(web).getJavascriptInterface("AndroidPrintDialog");
		assertEquals("text/html", js.getType());
		assertEquals("Item " + RADIO, js.getTitle());
		assertEquals(read(file), new String(Base64Coder.decode(js.getContent()), "UTF-8"));
		js.onPostMessage("cp-dialog-on-close:");
		assertTrue(print.isFinishing());
	}

	@Test
	public void shareUrl() {
		BaseListView search = startSearch();
		Intent chooser = action(search, RADIO, "Share url..");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.product-lookup.example/barcode/" + RADIO, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Starts the app and waits for the search list to hold its "Electronic" rows. */
	private BaseListView startSearch() {
		start();
		BaseListView search = (BaseListView) activity.getMainView().getChildAt(0);
		waitFor(() -> search.getOpt("Offer") != null && search.getOpt("Electronic") != null);
		search.getOpt("Electronic").performClick();
		row(search, RADIO);
		return (search);
	}

	/** Runs the row action, then returns the activity intent it starts. */
	private Intent action(BaseListView list, String code, String title) {
		tap(list, code, title);
		// Some actions start their activity from a thread of their own.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return (shadowOf(activity).getNextStartedActivity());
	}

	/** Taps the small icon of the row of that code, then the popup's item of that title. */
	private void tap(BaseListView list, String code, String title) {
		row(list, code).findViewById(R.id.product_row_product_small_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		View item = null;
		for (int i = 0; item == null && i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title))
				item = items.getChildAt(i);
		}
		assertNotNull(title, item);
		item.performClick();
		assertFalse(popup.isShowing());
	}

	/**
	 * Scrolls until the row of that code is on screen and returns its view. The list holds a
	 * screenful of rows; scrolling to its end brings more.
	 */
	private View row(BaseListView list, String code) {
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.product_row_name);
				if (name != null && name.getText().toString().equals("Item " + code))
					return ((row[0] = list.getChildAt(i)) != null);
			}
			int g = group(list, code);
			if (g < 0)
				list.setSelection(list.getCount() - 1);
			else
				list.setSelectedGroup(g);
			return (false);
		});
		return (row[0]);
	}

	/** Expands the row of that code and returns its text (its only child) once it starts with text. */
	private TextView expand(BaseListView list, String code, String text) {
		waitFor(() -> {
			int g = group(list, code);
			if (g >= 0 && !list.isGroupExpanded(g)) {
				list.expandGroup(g);
				list.setSelectedGroup(g);
			}
			TextView v = (TextView) list.findViewById(R.id.wrow_wiki_text);
			return (g >= 0 && v != null && v.getText().toString().startsWith(text));
		});
		return ((TextView) list.findViewById(R.id.wrow_wiki_text));
	}

	/** The group position of the row of that code in the list, or -1. */
	private static int group(BaseListView list, String code) {
		for (int g = 0; list.mAdapter != null && g < list.mAdapter.getGroupCount(); g++) {
			Cursor c = list.mAdapter.getGroup(g);
			if (code.equals(c.getString(c.getColumnIndex("_pageid"))))
				return (g);
		}
		return (-1);
	}

	private Button tabButton(String name) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.list_view_tab)).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((Button) bar.getChildAt(i)).getText().toString().equals(name))
				return ((Button) bar.getChildAt(i));
		}
		throw new AssertionError("no tab " + name);
	}

	/**
	 * Robolectric's ViewAnimator shadow steps to the next child without calling the view's own
	 * setDisplayedChild; the framework's showNext and showPrevious call it.
	 */
	@Implements(ViewAnimator.class)
	public static class FrameworkViewAnimator extends ShadowViewAnimator {
		@RealObject
		ViewAnimator animator;

		@Implementation
		protected void showNext() {
			animator.setDisplayedChild(animator.getDisplayedChild() + 1);
		}

		@Implementation
		protected void showPrevious() {
			animator.setDisplayedChild(animator.getDisplayedChild() - 1);
		}
	}

	/** A horizontal swipe across the screen, from x0 to x1. */
	private void fling(float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 200, 0));
		idle();
	}

	private static String read(File f) {
		try {
			return (new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} catch (java.io.IOException e) {
			return ("");
		}
	}

	/** Posts a form to the replacement server as another device of the account would. */
	private static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("ISO-8859-1"));
		}
		try (InputStream in = c.getInputStream()) {
			return (new String(in.readAllBytes(), "UTF-8"));
		}
	}

}
