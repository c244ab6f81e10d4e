package com.brilavex.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.RecData;
import com.brilavex.ralsario.db.TableRecord;

import java.util.Vector;

/**
 * Shows the position of the row given as the "TableRecord" extra and the positioned rows of
 * the table of the chosen state. Subclasses name a table for each state through initState and
 * label the states through getStateLabels; each label is a button that switches state.
 */
public abstract class MapActivity extends Activity
	implements View.OnClickListener {

	public static final String LOG_TAG = MapActivity.class.getSimpleName();

	/** The row's own position: latitude, longitude. */
	protected double[] center;

	/** Positions of the chosen state's rows, each latitude, longitude. */
	protected Vector positions = new Vector();

	protected String[] tables;

	protected PositionView map_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra holds the row's values; TableRecord(table, Bundle) would blank them.
		RecData rec = new RecData(getIntent().getBundleExtra("TableRecord"));
		center = new double[] { rec.getDoubleValue("scanLatitude"), rec.getDoubleValue("scanLongitude") };

		String[] labels = getStateLabels();
		tables = new String[labels.length];

		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		for (int i = 0; i < labels.length; i++) {
			Button btn = new Button(this);
			btn.setText(labels[i]);
			btn.setTag(i);
			btn.setOnClickListener(this);
			bar.addView(btn);
		}
		panel.addView(bar);
		map_view = new PositionView(this);
		panel.addView(map_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(panel);

		initMap();
	}

	/**
	 * Names the table whose rows are shown in the given state.
	 */
	public void initState(int state, String tableName) {
		tables[state] = tableName;
	}

	/**
	 * Shows the first state.
	 */
	public void initMap() {
		setState(0);
	}

	/**
	 * @return The label of each state, indexed by state.
	 */
	public abstract String[] getStateLabels();

	/**
	 * Loads the positioned rows of the state's table. As with "Show on Map", a row whose
	 * latitude and longitude both truncate to 0 has no position.
	 */
	public void setState(int state) {
		positions.clear();
		DatabaseTable table = Database.getInstance(this).getTable(tables[state]);
		TableRecord[] recs = (table == null) ? new TableRecord[0] : table.getRecords();
		for (int i = 0; i < recs.length; i++) {
			double lat = recs[i].getDoubleValue("scanLatitude");
			double lon = recs[i].getDoubleValue("scanLongitude");
			if ((int) lat != 0 || (int) lon != 0)
				positions.add(new double[] { lat, lon });
		}
		setTitle(getStateLabels()[state]);
		map_view.invalidate();
	}

	public Vector getPositions() {
		return (positions);
	}

	@Override
	public void onClick(View v) {
		setState((Integer) v.getTag());
	}

	/**
	 * Draws the positions around the row's own, which sits in the middle; the scale fits the
	 * farthest position.
	 */
	public class PositionView extends View {

		protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public PositionView(Context context) {
			super(context);
			setBackgroundColor(0xffe8e4d8);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Vector pos = getPositions();
			double span = 0.01;
			for (int i = 0; i < pos.size(); i++) {
				double[] p = (double[]) pos.elementAt(i);
				span = Math.max(span, Math.max(Math.abs(p[0] - center[0]), Math.abs(p[1] - center[1])));
			}

			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float r = Math.min(cx, cy) - 12f;
			paint.setColor(Color.BLUE);
			for (int i = 0; i < pos.size(); i++) {
				double[] p = (double[]) pos.elementAt(i);
				canvas.drawCircle(cx + (float) ((p[1] - center[1]) / span) * r,
						cy - (float) ((p[0] - center[0]) / span) * r, 6f, paint);
			}
			paint.setColor(Color.RED);
			canvas.drawCircle(cx, cy, 9f, paint);
		}

	}

}
