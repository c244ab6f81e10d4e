/*
 * Sends one record to the server as a remote task and logs the result as a local activity row. The
 * mode is written into the record's "action" value, and the returned records become children of
 * that row. Both the upload and getUrl choose between the whole record and the fields from
 * setNetFields, so setNetFields must be called before the task runs for the two to agree.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;

import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;

import java.util.Enumeration;
import java.util.Vector;

public class UpdateTask extends RemoteTask {
	private static final String LOG_TAG = UpdateTask.class.getSimpleName();

	public String mode;
	/**
	 * Null means the whole record is sent; otherwise it is set by setNetFields.
	 */
	protected Enumeration netFields;

	public UpdateTask(Activity activity, TableRecord data) {
		this(activity, data, "update");
	}

	public UpdateTask(Activity activity, TableRecord data, String action) {
		super(activity, data.getTable().getName(), data);
		setMode(action);
	}

	public TableRecord[] doUpdate() {
		// Written before the upload so the server receives the mode as the "action" field.
		getData().setValue("action", getMode());

		return ((netFields == null) ?
			netAction() : super.netAction(netFields)); 

	}

	@Override
	public TableRecord doAction() {
		TableRecord trans_row = null;

		Database d = Database.getInstance(getActivity());
		TableRecord[] related_row_ar = doUpdate();
		if (related_row_ar != null) {
			// The activity row is created and committed only when the server returned records; on
			// a null result nothing is written and null is returned.
			trans_row = d.newActivity("Update", getTable().getName());
                        trans_row.addChild(related_row_ar);
			// For example, three returned records give the excerpt "Updated 3 total records."
			if (related_row_ar != null)
				trans_row.setValue(WikiDbTable.WIKI_EXCERPT,
					"Updated " + related_row_ar.length + " total records.");
			trans_row.commit(); 
		}

		return (trans_row); 
	}

	public String getMode() {
		return (mode); 
	}

	public void setMode(String val) {
		this.mode = val; 
	}

	@Override
	public String getType() {
		return ("Update");
	}

	@Override
	public void onPostExecute(TableRecord trans_row) {
		super.onPostExecute(trans_row);
	}

	@Override
	public String getUrl() {
		return ((netFields == null) ? 
			super.getUrl() : super.getUrl(netFields));
	} 

	/**
	 * Grows the caller's vector in place with each record property starting with "_", plus action,
	 * ver and the four auth fields, skipping names already present. Passing null goes back to
	 * sending the whole record.
	 */
	public void setNetFields(Vector val) {

		if (val == null) {
			netFields = null;
		} else {
			Enumeration e = getData().propertyNames();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				if (name.substring(0, 1).equals("_") &&
					!val.contains(name))
					val.add(name);
			}

			if (!val.contains("action"))
				val.add("action");
			if (!val.contains("ver"))
				val.add("ver");

			if (!val.contains("authId"))
				val.add("authId");
			if (!val.contains("authHash"))
				val.add("authHash");
			if (!val.contains("authLatitude"))
				val.add("authLatitude");
			if (!val.contains("authLongitude"))
				val.add("authLongitude");

			netFields = val.elements();
		} 
	}

}
