/*
 * Base task for pulling the changed records of one table from the remote repository. doAction
 * first regenerates main-activity tabs from up to six distinct _page values of the local table. It
 * then requests the records changed since the local access stamp. Finally it commits a Refresh
 * activity record that holds the returned records as children. Progress is declared as three
 * steps, and one is ended after each stage.
 */
package com.brilavex.ralsario.remote;

import android.app.Activity;
import android.database.Cursor;

import com.brilavex.activity.MainActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DistinctFilter;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.db.WikiDbTable;

import java.util.Vector;

public class RefreshTask extends RemoteTask
{

  private final static String LOG_TAG = RefreshTask.class.getSimpleName();
  
  public RefreshTask(Activity activity, String tableName)
  {
    this(activity, tableName, null);
  }
  
  public RefreshTask(Activity activity, String tableName, TableRecord data)
  {
    super(activity, tableName, data);
  }

  /** Requests records changed since the latest locally stored access stamp. */
  public TableRecord[] doRefresh()
  {

    // Stays 0 when the local table has no record, so the request then asks for everything since
    // stamp 0.
    long stamp = 0L; 

    FieldSort filter = new FieldSort("_access");
    // Takes the first row of a cursor sorted on _access, so the sort order decides which stamp is
    // sent.
    TableRecord rec = getTable().getRecord(filter.getCursor(getTable()));
    if (rec != null)
      stamp = rec.getLongValue("_access");
    
    getData().setValue("stamp", stamp);

    // Names the request fields passed to netAction; only "stamp" is listed.
    Vector v = new Vector();
    v.add("stamp");
    return (netAction(v.elements()));
  }
	
  public void verifyTabs()
  {
    MainActivity activity = MainActivity.getInstance();
    if (activity != null) {
      DistinctFilter f = new DistinctFilter("_page");
      // At most six distinct pages become tabs; a null cursor means no tab is generated.
      f.addFilter(new LimitFilter(6));
      Cursor cursor = f.getCursor(getTable());
      if (cursor != null) {
      	TableRecord[] recs = getTable().getRecords(cursor);
        for (int i = 0; i < recs.length; i++) {
          activity.generateTab(recs[i]);
        }
      }
    }
  }

  @Override
  public TableRecord doAction()
  {
    Database db = Database.getInstance(getActivity());
    new FilterCriteria();
    
    // The three steps are the tab check, the remote refresh and the commit, each closed by one
    // endProgress call.
    beginProgress(3);
    
    verifyTabs();
    endProgress();

    TableRecord[] recs = doRefresh();
    endProgress();

    // The activity record is created and committed even when recs is null; it then lacks the
    // excerpt, description and date.
    TableRecord refresh = db.newActivity("Refresh", getTable().getName());
    refresh.addChild(recs);

    if (recs != null) {
      // For example, 12 returned records give the text "Refreshed 12 total records." in both the
      // excerpt and the description.
      refresh.setValue(WikiDbTable.WIKI_EXCERPT, "Refreshed " +
          recs.length + " total records.");

      refresh.setValue(WikiDbTable.WIKI_DESC,
          "Refreshed " + recs.length + " total records.");

      refresh.setDate("wikiCreateTime");
    }
    refresh.commit();

    endProgress();
    
    return (refresh);
  }

  @Override
  public void onPostExecute(TableRecord data)
  {
    super.onPostExecute(data);
  }


  @Override
  public String getType()
  {
    return ("Refresh");
  }
}
