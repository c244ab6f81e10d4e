/*
 * Binds an expandable list to the table of a BaseListView: the table's main cursor supplies the
 * group rows, and each group's children are loaded on a background thread and attached when ready.
 * Image columns are handled in setViewImage, which sends http values to ImageCache and decodes any
 * other value as Base64 image data.
 */
package com.brilavex.ralsario.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.util.Base64Coder;

public class ListTreeAdapter extends SimpleCursorTreeAdapter
{

  protected BaseListView list_view;

  public static final String LOG_TAG = "ListTreeAdapter";

  public ListTreeAdapter(BaseListView list_view, int groupLayout,
      int childLayout, String[] groupFrom,
      int[] groupTo, String[] childrenFrom, int[] childrenTo)
  {
    // The group cursor comes from the list view's table, so the table must exist before the
    // adapter is built.
    super(list_view.getContext(), list_view.getTable().getCursor(), groupLayout, groupFrom,
        groupTo, childLayout, childrenFrom, childrenTo);
    this.list_view = list_view;
  }

  public Context getContext()
  {
    return (list_view.getContext());
  }

  public DatabaseTable getTable()
  {
    return (list_view.getTable());
  }

  /**
   * Returns null at once, so a newly expanded group starts with no children; they appear when
   * ChildrenCursorRefresh calls setChildrenCursor.
   */
  @Override
  protected Cursor getChildrenCursor(Cursor groupCursor)
  {
    // Given the group, we return a cursor for all the children within that
    // group

    (new ChildrenCursorRefresh(groupCursor.getPosition())).execute(groupCursor
        .getString(0));
    return null;
  }

  public class ChildrenCursorRefresh extends AsyncTask<String, Void, Cursor>
  {

    /**
     * Captured when the load is requested, so the cursor is attached to the group that asked for
     * it.
     */
    private int mGroupPosition;

    public ChildrenCursorRefresh(int groupPosition)
    {
      mGroupPosition = groupPosition;
    }

    @Override
    protected Cursor doInBackground(String... params)
    {
      String recId = params[0];
      // Runs on a background thread; the group's first column is used as the record id for the
      // child query.
      return list_view.getTable().getCursor(recId);
    }

    @Override
    protected void onPostExecute(Cursor childrenCursor)
    {
      // Runs on the UI thread, where the adapter may take the new cursor.
      setChildrenCursor(mGroupPosition, childrenCursor);
    }
  }

  @Override
  protected void setViewImage(ImageView v, String value)
  {
    // An empty value leaves the view unchanged.
    if (!value.equals(""))
    {
      if (value.startsWith("http"))
      {
        // The http value is fetched and decoded off the UI thread, through the image cache.
        new ImageCache(list_view.getActivity(), value).setImageDrawable(v);
      }
      else
      {
        try
        {
          // A value that is not an http URL is taken as Base64 image bytes; a decoding
          // IllegalArgumentException is logged and the view is left as it was.
          byte[] byte_ar = Base64Coder.decode(value);
          Bitmap bitMapImage =
              BitmapFactory.decodeByteArray(byte_ar, 0, byte_ar.length);
          BitmapDrawable bitDw =
              new BitmapDrawable(getContext().getResources(), bitMapImage);
          v.setImageDrawable(bitDw);
        } catch (IllegalArgumentException arg_err)
        {
          Log.w("RalsaRioActivity", "setViewImage["
              + value.length() + " bytes]: " + value, arg_err);
        }
      }
    }
  }

  @Override
  protected void bindGroupView(View view, Context context, Cursor cursor,
      boolean isExpanded)
  {
    super.bindGroupView(view, context, cursor, isExpanded);

  }

  @Override
  protected void bindChildView(View view, Context context, Cursor cursor,
      boolean isLastChild)
  {
    super.bindChildView(view, context, cursor, isLastChild);
  }

  @Override
  public void setViewText(TextView v, String text)
  {
    super.setViewText(v, text);
  }

}
