/*
 * Base dialog for the others here: it holds the owning activity and one TableRecord, closes on any
 * click, and can pick its record from a parent's children by table name.
 */
package com.brilavex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.brilavex.ralsario.db.TableRecord;

public class DynamicDialog extends Dialog implements View.OnClickListener {

	public static final String LOG_TAG = "DynamicDialog";
	
	protected Activity activity;

	protected TableRecord record;

	public DynamicDialog(Activity activity) {
		this(activity, 0);
	}

	public DynamicDialog(Activity activity, int res_id) {
		super(activity);
		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setParentRecord(TableRecord parent, String tableName) {
		// Takes the first child whose table name matches tableName, ignoring case, or the first
		// child of all when tableName is null. With no parent, no children or no match, the
		// current record stays.
		if (parent != null) {
			TableRecord[] child_list = parent.getChildList();
			if (child_list != null) {
				for (int i = 0; i < child_list.length; i++) {
					if (tableName != null && 
							!child_list[i].getTable().getName().equalsIgnoreCase(tableName))
						continue;

					setRecord(child_list[i]);
					return;
				}
			}
		}
	}

	public void setRecord(TableRecord record) {
		this.record = record;
	}

	public TableRecord getRecord() {
		return (record);
	}

	public Activity getActivity() {
		return (activity);
	}

	/**
	 * The subclasses shown call this first, so their buttons close the dialog before their own
	 * action runs.
	 */
	public void onClick(View v) {
		dismiss();
	}

}
