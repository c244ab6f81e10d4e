/*
 * Runs a keyword search against a remote table. doAction creates a Search activity record, opens a
 * tab for it, posts the keyword as the q field through netAction, and attaches the returned
 * records as children with a summary excerpt. doLookup instead searches and returns the result
 * whose _pageid matches the keyword.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;
import android.util.Log;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;

public class SearchTask
		extends RemoteTask {

	private static final String LOG_TAG = SearchTask.class.getSimpleName();

	protected String keyword;

	public SearchTask(Activity activity, String table, String keyword) {
		super(activity, table);

		this.keyword = keyword;
	}

	public TableRecord[] doSearch() {
		getData().setValue("q", getKeyword());

		return (netAction());
	}

	public TableRecord doLookup() {
		TableRecord recs[] = doSearch();

		return (getTable().findRecord(recs, getKeyword(), "_pageid"));
	}

	public String getKeyword() {
		return (keyword);
	}

	public TableRecord doAction() {
		Database db = Database.getInstance(getActivity());
		TableRecord record = null;

		// Without a keyword nothing is created, and the null result marks the task as failed.
		if (keyword == null) {
			return (record);
		}

		getTable().getName().toLowerCase();

		record = db.newActivity("Search", keyword);

		/* generate a tab for the new search activity */
		MainActivity mainActivity = MainActivity.getInstance();
		mainActivity.generateTab(record);

		/* perform actual search */
		TableRecord recs[] = doSearch();

		// A failed request yields null even though the activity record and its tab were already
		// created.
		if (recs == null) {
			Log.d(LOG_TAG, "unable to perform search for \"" + getTable().getName() + "\" for keyword \"" + keyword
					+ "\".");

			record = null;
		} else {
			record.addChild(recs);

			if (recs != null) {
				// e.g. the keyword milk with 3 results stores: Search on keyword "milk" returned 3
				// records.
				record.setValue(WikiDbTable.WIKI_EXCERPT, "Search on keyword \"" + keyword
						+ "\" returned " + recs.length + " records.");
			}

			record.commit();
		}

		return (record);
	}

	public String getType() {
		return ("Search");
	}
}
