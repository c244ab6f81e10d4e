/*
 * Base for background tasks that post a table's request fields to a remote API, merge the JSON
 * reply into local database records, and present the result. The constructor fills the request
 * record with version, credentials and location, and builds the static HTTP client the first time
 * one is needed. doInBackground calls the subclass's doAction, which can call netAction, as
 * SearchTask does. netAction fetches the reply through getRawHtml and mapiRequest, then stores
 * each named table's rows by _id. Progress is counted through TableTask's begin and end calls, and
 * onPostExecute hands the record to the lookup listener and the dialog.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.brilavex.activity.MainActivity;
import com.brilavex.dialog.DynamicDialog;
import com.brilavex.preferences.Options;
import com.brilavex.remote.HttpManager;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.ProductTable;
import com.brilavex.ralsario.db.TableFilter;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.util.JsonParse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.acra.ACRA;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class RemoteTask
		extends TableTask {

	public static final String LOG_TAG = RemoteTask.class.getSimpleName();

	public final static int BUFFER_SIZE = 16384; // 16Kb

	/**
	 * Shown by showDialog with the result; while it is null no dialog appears.
	 */
	protected DynamicDialog dialog;

	/**
	 * Request fields: each property with a value can become a form field in mapiRequest or a URL
	 * parameter in getUrl.
	 */
	protected TableRecord data;

	/**
	 * Optional; when set, doInBackground adds each local record it selects as a child of the
	 * result.
	 */
	protected TableFilter filter;

	protected float progress;

	protected float prog_per;

	/**
	 * Shared by all tasks; created by the first constructor that finds it null, then reused by
	 * every mapiRequest.
	 */
	protected static HttpManager httpClient;

	public RemoteTask(Activity activity, String table) {
		this(activity, table, null);
	}

	/**
	 * A null record is replaced with a fresh one for this task's table, and a missing action is
	 * set to empty so that the action pair sent later has a value.
	 */
	public RemoteTask(Activity activity, String table, TableRecord data) {
		super(activity, table);

		this.data = (data == null ? new TableRecord(getTable()) : data);
		if (getData().getProperty("action") == null) {
			getData().setValue("action", "");
		}

		getData().setValue("ver", Options.getAppVersion(activity));
		getData().setValue("authId", Options.getApiId(activity));
		getData().setValue("authHash", Options.getApiKey(activity));

		Location loc = null;
		MainActivity mainActivity = MainActivity.getInstance();
		if (mainActivity != null) {
			loc = mainActivity.getLocation();
		}

		// Without a location from the main activity, the fixed coordinates -90 and 114 are sent
		// instead.
		if (loc != null) {
			getData().setValue("authLatitude", loc.getLatitude());
			getData().setValue("authLongitude", loc.getLongitude());
		} else {
			getData().setValue("authLatitude", -90);
			getData().setValue("authLongitude", 114);
		}

		if (httpClient == null) {
			// Timeouts are stored in seconds. A stored 0 falls back to 15 s to connect and 150 s
			// to transmit, and those defaults are written back; any other value is scaled to
			// milliseconds, e.g. 20 becomes 20000.
			int connectTimeout = Options.getInt(activity,
					"com.ralsario.analytics.timeout.connect");
			if (connectTimeout == 0) {
				connectTimeout = 15000;
				Options.setValue(getActivity(),
						"com.ralsario.analytics.timeout.connect", 15);
			} else {
				connectTimeout *= 1000;
			}
			int transmitTimeout = Options.getInt(activity,
					"com.ralsario.analytics.timeout.transmit");
			if (transmitTimeout == 0) {
				transmitTimeout = 150000;
				Options.setValue(getActivity(),
						"com.ralsario.analytics.timeout.transmit", 150);
			} else {
				transmitTimeout *= 1000;
			}

			httpClient = new HttpManager(connectTimeout, transmitTimeout);
			httpClient.register(activity);
		}

		// Marks the task as Retrieving; RetryTask starts as Scheduled instead.
		setState(STATE_ACTIVE);
	}

	public abstract TableRecord doAction();

	/**
	 * The cancel check matters when RetryTask calls this directly for its wrapped task, because
	 * then TableTask's cleanup and the listener are skipped for a cancelled task.
	 */
	public void onPostExecute(TableRecord record) {

		LookupListener lookup = Database.getLookupListener();

		if (isCancelled()) {
			/* do nothing */
			Log.d(LOG_TAG, "onPostExecute: task is cancelled.");
		} else {
			/* display data dialog if desired */
			if (record != null) {
				if (lookup != null) {
					lookup.onLookup(record);
				}

				showDialog(record);
			}

			super.onPostExecute(record);
		}


	}

	/**
	 * Shows the dialog only when one was set and the main activity exists and is active; the
	 * record and this table's name are bound to the dialog first.
	 */
	public void showDialog(TableRecord record) {

		if (dialog != null) {
			MainActivity mainActivity = MainActivity.getInstance();
			if (mainActivity != null && mainActivity.isActive()) {

				dialog.setParentRecord(record, getTable().getName());
				dialog.show();
			}
		}

	}

	public String getUrl() {
		return (getUrl(getData().propertyNames()));
	}

	/**
	 * Builds a GET-style URL from the table name, the default locale and each given key that has a
	 * value in the request record; keys whose value is null are left out, and a value "a b" is
	 * encoded as a+b.
	 */
	public String getUrl(Enumeration keys) {
		Locale locale = Locale.getDefault();
		Options.getInstance(getActivity());
		String urlstr = "http://api.service.example/?mapi=" + table.getName()
				+ "&l=" + locale.toString();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = getData().getProperty(key);
			if (val != null) {
				urlstr += "&" + key + "=" + URLEncoder.encode(val);
			}
		}

		return (urlstr);
	}

	public TableRecord[] netAction() {
		return (netAction(null));
	}

	/**
	 * Three operations are opened up front for the fetch, parse and merge steps, and the early
	 * returns close whatever steps remain.
	 */
	public TableRecord[] netAction(Enumeration keys) {

		beginProgress(3);

		String html = getRawHtml(keys);

		endProgress();

		// A failed request cancels the task, so onCancelled runs in place of onPostExecute.
		if (html == null) {
			endProgress(2);
			cancel(true);
			return (null);
		}

		// The reply's top-level object is treated as a map from table names to lists of row maps,
		// each row keyed by _id.
		JsonParse jp = new JsonParse(html);
		HashMap tables = jp.getObject();
		endProgress();
		if (tables == null) {
			endProgress();
			return (null);
		}

		Vector ret_recs = new Vector();
		try {
			Iterator iter = tables.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry pairs = (Map.Entry) iter.next();
				String tableName = (String) pairs.getKey();
				Object entry = pairs.getValue();
				// Each entry is dropped from the parsed map once it is read, so the map stops
				// holding rows that are already handled.
				iter.remove();

				// Values that are not lists are ignored.
				if (entry instanceof ArrayList) {
					ArrayList ar = (ArrayList) entry;
					if (ar == null) {
						continue;
					}

					DatabaseTable table = Database.getInstance(getActivity())
							.getTable(tableName);
					// Rows for a table that the local database doesn't know are skipped.
					if (table == null) {
						Log.d(LOG_TAG, "netAction: unknown table " + tableName);
						endProgress();
						continue;
					}

					try {
						// toArray throws ArrayStoreException if any row is not a map; that table
						// is then logged, reported and skipped, while records from earlier tables
						// are kept.
						HashMap recs[] = (HashMap[]) ar.toArray(new HashMap[ar
								.size()]);

						beginProgress(recs.length);

						for (int i = 0; i < recs.length; i++) {
							// Rows without an _id are skipped. Otherwise the record that getRecord
							// finds for that id is reused, or a new one is created, then filled
							// and committed.
							String tid = (String) recs[i].get("_id");

							if (tid != null) {

								TableRecord trec = table.getRecord(tid);
								if (trec == null) {
									trec = table.newRecord(tid);
								}

								trec.setHashMapValues(recs[i]);
								trec.commit();
								ret_recs.add(trec);
							}

							endProgress();
						}
					} catch (ArrayStoreException ar_err) {
						Log.e(LOG_TAG, "netAction: " + ar, ar_err);
						ACRA.getErrorReporter().handleSilentException(ar_err);
					}
				}
			}
		} catch (OutOfMemoryError mem_err) {
			// Out of memory ends the merge early but still returns the records stored so far.
			Log.e(LOG_TAG, "netAction", mem_err);
			ACRA.getErrorReporter().handleSilentException(mem_err);
		}

		endProgress();

		if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
			Log.d(LOG_TAG, "netAction[" + table.getName() + "]: returning " + ret_recs.size() + " records.");
		}
		// Returns an empty array, not null, when the reply parsed but held no usable rows.
		return ((TableRecord[]) ret_recs.toArray(new TableRecord[ret_recs
				.size()]));
	}

	protected TableRecord doInBackground(Void... args) {

		// A closed database cancels the task without interrupting it, before any work is done.
		if (!Database.getInstance(getActivity()).isOpen()) {
			cancel(false);
			return (null);
		}

		beginProgress();

		TableRecord record = doAction();

		endProgress();

		if (isCancelled()) {
			Log.d(LOG_TAG, "doInBackground: cancelled");
			return (null);
		}

		// A null record makes TableTask's onPostExecute mark the task as Abandoned.
		if (record == null) {
			isRequired();

			return (null);
		}

		TableFilter filter = getFilter();
		if (filter != null) {
			// Local records selected by the filter are attached as children unless the result
			// already has a child with the same _id.
			TableRecord recs[] = getTable().getRecords(
					filter.getCursor(getTable()));
			if (recs != null) {
				for (int i = 0; i < recs.length; i++) {
					TableRecord subRec = record.findChild(recs[i]
							.getValue("_id"));
					if (subRec == null) {
						record.addChild(recs[i]);
					}
				}
			}
		}

		return (record);
	}

	/**
	 * Counts one point per product record plus the length of each column value, taking the column
	 * names from this task's table; e.g. a single record whose two values are "ab" and "cde"
	 * scores 1 + 2 + 3 = 6.
	 */
	public int getProductPoints(String barcode) {
		ProductTable pTable = (ProductTable) Database.getInstance(getActivity()).getTable("Product");
		TableRecord[] recList = pTable.getRecords(barcode);
		int points = 0;
		for (int i = 0; i < recList.length; i++) {
			points++;

			String[] cols = table.getColumns();
			for (int j = 0; j < cols.length; j++) {
				points += recList[i].getValue(cols[j]).length();
			}
		}
		return points;
	}

	/**
	 * The default lookup returns null; SearchTask overrides it.
	 */
	public TableRecord doLookup() {
		return (null);
	}

	/**
	 * A non-empty configured API URL takes priority; otherwise the SSL option chooses the HTTPS
	 * endpoint on port 442 or plain HTTP on port 80.
	 */
	public String getRawHtml(Enumeration keys) {

		String html = null;
		boolean ssl_opt = Options.getBool(getActivity(), "com.ralsario.ssl");
		String api_url = Options.getInstance(getActivity()).options.getValue("com.ralsario.api_url");

		if (api_url.length() > 0) {
			html = mapiRequest(api_url, keys);
		} else if (ssl_opt) {
			html = mapiRequest("https://api.service.example:442/", keys);
		} else {
			html = mapiRequest("http://api.service.example:80/", keys);
		}

		return (html);
	}

	/**
	 * Posts the fields as a form-encoded body and returns the response body as a string, or null
	 * on failure.
	 */
	public String mapiRequest(String url, Enumeration keys) {
		String html = null;
		Locale locale = Locale.getDefault();
		HttpPost httpReq = new HttpPost(url);

		if (httpReq != null) {
			// Null keys means that every property of the request record is sent.
			if (keys == null) {
				keys = getData().propertyNames();
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// These four fields are skipped here and appended once below, after mapi, l and
				// action.
				if (key.equals("_db") || key.equals("_table") || key.equals("_page") || key.equals("_pageid")) {
					continue;
				}
				String val = getData().getProperty(key);
				if (val != null) {
					nameValuePairs.add(new BasicNameValuePair(key, val));
				}
			}
			nameValuePairs.add(new BasicNameValuePair("mapi", getTable().getName()));
			nameValuePairs.add(new BasicNameValuePair("l", locale.toString()));

			nameValuePairs.add(new BasicNameValuePair("action", getData().getProperty("action")));
			nameValuePairs.add(new BasicNameValuePair("_db", getData().getProperty("_db")));
			nameValuePairs.add(new BasicNameValuePair("_table", getData().getProperty("_table")));
			nameValuePairs.add(new BasicNameValuePair("_page", getData().getProperty("_page")));
			nameValuePairs.add(new BasicNameValuePair("_pageid", getData().getProperty("_pageid")));

			// Credentials and location are read again from the main activity at send time, and
			// authPass is added only here.
			MainActivity activity = MainActivity.getInstance();
			if (activity != null) {
				nameValuePairs.add(new BasicNameValuePair("ver", "" + String.valueOf(Options.getAppVersion(activity))));
				nameValuePairs.add(new BasicNameValuePair("authId", "" + String.valueOf(Options.getApiId(activity))));
				nameValuePairs.add(new BasicNameValuePair("authPass", "" + String.valueOf(Options.getApiPass(activity))));
				nameValuePairs.add(new BasicNameValuePair("authHash", "" + String.valueOf(Options.getApiKey(activity))));
				Location loc = activity.getLocation();
				if (loc != null) {
					nameValuePairs.add(new BasicNameValuePair("authLatitude", "" + String.valueOf(loc.getLatitude())));
					nameValuePairs.add(new BasicNameValuePair("authLongitude", "" + String.valueOf(loc.getLongitude())));
				}
			}

			// An encoding or out-of-memory failure while building the body cancels the task and
			// returns null.
			try {
				httpReq.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException enc_err) {
				Log.e(LOG_TAG, url, enc_err);
				ACRA.getErrorReporter().handleSilentException(enc_err);
				cancel(true);
				return null;
			} catch (OutOfMemoryError oom_err) {
				Log.e(LOG_TAG, url, oom_err);
				ACRA.getErrorReporter().handleSilentException(oom_err);
				cancel(true);
				return null;
			}

			// An IOException is only logged as a warning and returns null, so the caller decides
			// whether to cancel; other errors are also reported and likewise yield null.
			try {
				HttpResponse resp = httpClient.execute(httpReq);
				if (resp != null) {
					html = EntityUtils.toString(resp.getEntity());
				}
			} catch (IOException io_err) {
				Log.w("RemoteTask", url, io_err);
				return (null);
			} catch (OutOfMemoryError mem_err) {
				Log.e(LOG_TAG, url, mem_err);
				ACRA.getErrorReporter().handleSilentException(mem_err);
				html = null;
			} catch (Exception e) {
				Log.e(LOG_TAG, url, e);
				ACRA.getErrorReporter().handleSilentException(e);
				html = null;
			}
		}

		return (html);
	}

	public TableRecord getData() {
		return (data);
	}

	public void setDialog(DynamicDialog dialog) {
		this.dialog = dialog;
	}

	public TableFilter getFilter() {
		return (filter);
	}

	public void setFilter(TableFilter filter) {
		this.filter = filter;
	}

}
