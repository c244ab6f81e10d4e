/*
 * Renders one table record as a standalone HTML page. toString wraps an escaped title around a
 * body chosen by the record's table type. Barcode records get a product icon from the image cache
 * and a code image downloaded over HTTP, both inlined as base64 data URIs. Wiki records get their
 * description. getTitle prefers a title set with setTitle, and getFilename derives a path from the
 * record's key.
 */
package com.brilavex.ralsario.html;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.brilavex.ralsario.barcode.Barcode;
import com.brilavex.ralsario.db.BarcodeDbTable;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;
import com.brilavex.ralsario.gui.ImageCache;
import com.brilavex.ralsario.util.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.acra.ACRA;

public class HTMLSummary {

	public final static String LOG_TAG = HTMLSummary.class.getSimpleName();

	protected String img_code_html;

	protected String img_icon_html;

	protected Activity activity;

	protected TableRecord record;

	protected String title;

	public HTMLSummary(Activity activity, TableRecord tr) {
		this.activity = activity;
		this.record = tr;
	}

	/**
	 * Picks an image endpoint from the code's shape, downloads the image and embeds it inline. A
	 * bad URL, a network error or an empty body gives an empty string, so the page still renders
	 * without the image.
	 */
	public String getCodeImage(String code) {
		String imgUrl = null;
		// Numeric codes of 12 or 13 digits use the upc endpoint, other numeric codes under 128
		// characters use the code endpoint, and anything else uses the qrcode endpoint; e.g.
		// "12345" goes to the code endpoint.
		if (Barcode.isNumeric(code) && (code.length() == 12 || code.length() == 13)) {
			imgUrl = "http://media.barcode-app.example/upc/?code=" + URLEncoder.encode(code);
		} else if (Barcode.isNumeric(code) && code.length() < 128) {
			imgUrl = "http://media.barcode-app.example/code/?code=" + URLEncoder.encode(code);
		} else {
			imgUrl = "http://media.barcode-app.example/qrcode/?code=" + URLEncoder.encode(code);
		}

		URL myFileUrl = null;
		try {
			myFileUrl = new URL(imgUrl);
		} catch (MalformedURLException url_err) {
			ACRA.getErrorReporter().handleSilentException(url_err);
			Log.w(LOG_TAG, "getCodeImage: " + imgUrl, url_err);
			return "";
		}

		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			try {
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// Reads to the end of the body, not only the bytes that have arrived so far.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) != -1; )
					body.write(buf, 0, n);
				// An empty body leaves data null, which is reported below as no image.
				if (body.size() != 0)
					data = body.toByteArray();
				is.close();
			} finally {
				conn.disconnect();
			}
		} catch (IOException io_err) {
			// Reached when connecting or reading fails. The stream may still be open, so it is
			// closed here with any close error ignored, and the failure is logged only at debug
			// level.
			if (conn != null)
				conn.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {

				}
			}
			Log.d(LOG_TAG, "getCodeImage", io_err);
		}

		if (data == null)
			return "";

		// The bytes become a base64 data URI shown at a fixed 148 by 60 pixels, linked to the
		// source URL.
		String buf = new String(Base64Coder.encode(data));
		return "<a href=\"" + imgUrl + "\" title=\"" + imgUrl
				+ "\"><img src=\"data:image/jpeg;base64," + buf
				+ "\" style=\"width : 148px; height : 60px;\" /></a>";
	}

	/**
	 * Returns the bytes of an image, taken from the cache or stored into it.
	 * param href The url of the image.
	 */
	public byte[] getImageBytes(String href) {

		// The cache is opened on the record's small icon value, not on href. Content stored under
		// href is tried first. Only when it is absent is the cache's drawable passed to
		// setFileContent, whose return value becomes the result.
		ImageCache cache = new ImageCache(getActivity(), record.getValue(BarcodeDbTable.PRODUCT_SMALL_ICON));
		byte[] data = cache.getFileContent(href);
		if (data == null) {
			BitmapDrawable d = cache.getDrawable();
			if (d != null)
				data = cache.setFileContent(href, d);
		}

		return data;
	}

	/**
	 * Generate the html to display an image.
	 */
	public String getImage(String imgUrl) {

		byte[] data = getImageBytes(imgUrl);
		// No cached or stored bytes means no image markup at all.
		if (data == null)
			return "";

		String buf = new String(Base64Coder.encode(data));
		// The URL is HTML-escaped before it goes into the href and title attributes.
		String imgAttr = htmlText(imgUrl);
		return "<a href=\"" + imgAttr + "\" title=\"" + imgAttr + "\"><img src=\"data:image/jpeg;base64,"
				+ buf
				+ "\" style=\"width : 140px; height : 140px;\" alt=\"\"></a>";
	}

	public String parseWikiRecord() {
		return "<div><span>" + record.getValue(WikiDbTable.WIKI_DESC) + "</span></div>";
	}

	public String parseBarcodeRecord() {
		String html;

		String imgUrl = record.getValue(BarcodeDbTable.PRODUCT_SMALL_ICON);
		img_icon_html = getImage(imgUrl);

		String code = record.getValue("_pageid");
		img_code_html = getCodeImage(code);

		/* Description */
		String itemDesc = record.getValue(BarcodeDbTable.PRODUCT_CONTENT);
		// A content field that is blank after trimming falls back to the product description.
		if (itemDesc.trim().equals(""))
			itemDesc = record.getValue(BarcodeDbTable.PRODUCT_DESC);

		/* Image */
		html = "<div style=\"float : right; margin-top : 2px; margin-right : 8px;\">"
				+ img_icon_html + "</div>";
		html += "<div>" + itemDesc + "</div>";
		html += "<div style=\"clear : both;\"></div>";
		html += "<hr style=\"width : 95%; margin-left: 2%; margin-right: 2%; height : 0px; border : 1px solid #555;\">";
		html += "<br>";

		html += "<div style=\"border : 1px;\">";

		html += "<div style=\"float : right; margin-right : 16px;\">";
		html += img_code_html;
		html += "</div>";

		// Only 12- or 13-digit numeric codes get a link. The closing tag below repeats the same
		// test, so the tags stay paired.
		if (Barcode.isNumeric(code) && (code.length() == 12 || code.length() == 13)) {
			html += "<a href=\"http://www.barcode-app.example/barcode/" + code
					+ "/\" title=\"Bar Code " + code + "\">";
		}

		html += "<div><span>" + htmlText(record.getValue(BarcodeDbTable.CODE_NAME)) + " " + htmlText(code)
				+ "</span></div>";

		if (Barcode.isNumeric(code) && (code.length() == 12 || code.length() == 13)) {
			html += "</a>";
		}

		html += "</div>";

		return html;
	}

	public String toString() {
		String ret_str;

		// Without a record the page is an empty string.
		if (record == null)
			return "";

		ret_str = "<html>";
		// The record's string form is escaped and placed in an HTML comment.
		ret_str += "\n<!-- ralsaRio " + htmlText(record.toString()) + " -->\n\n";
		ret_str += "<body style=\"color : #555;\">";
		ret_str += "<div style=\"width: 100%; height: auto; background-color : #ffffff;\">";

		/* Title */
		ret_str += "<h1>" + htmlText(getTitle()) + "</h1>";

		// Records of any other table type get only the title.
		if (record.getTable() instanceof BarcodeDbTable) {
			ret_str += parseBarcodeRecord();
		} else if (record.getTable() instanceof WikiDbTable) {
			ret_str += parseWikiRecord();
		}

		ret_str += "</div>";
		ret_str += "</body>";
		ret_str += "</html>";

		return ret_str;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		// A title set through setTitle wins over the record's fields. Tables of other types
		// without one get an empty title.
		if (this.title != null)
			return this.title;

		if (record.getTable() instanceof BarcodeDbTable) {
			return record.getValue(BarcodeDbTable.PRODUCT);
		}
		if (record.getTable() instanceof WikiDbTable) {
			return record.getValue(WikiDbTable.WIKI_NAME);
		}
		return "";
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Null becomes an empty string, so callers can concatenate the result directly.
	 */
	private static String htmlText(String text) {
		if (text == null)
			return "";
		return TextUtils.htmlEncode(text);
	}

	public String getFilename() {
		return getFilename(record);
	}

	public static String getFilename(TableRecord record) {
		// Uses the absolute value of the key's hash code; e.g. a hash of -42 gives
		// "summary/42.htm". Records whose keys have equal hashes share a file.
		return "summary/" + Math.abs(record.getKeyValue().hashCode()) + ".htm";
	}

}
