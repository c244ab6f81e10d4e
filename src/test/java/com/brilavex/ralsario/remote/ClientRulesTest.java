/*
 * Checks rules of the client database layer and the Base64 coder under Robolectric: record arrays
 * read from cursors, query limits, filter removal by equality, record round trips through Bundle
 * and Parcel, separate passwords for User records, and decoding of line-wrapped Android Base64.
 * Most tests seed the Crypt table through crypt.
 */
package com.brilavex.ralsario.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Parcel;
import android.util.Base64;

import com.brilavex.AppTestBase;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.db.DatabaseTable;
import com.brilavex.ralsario.db.FieldFilter;
import com.brilavex.ralsario.db.FieldSort;
import com.brilavex.ralsario.db.FilterCriteria;
import com.brilavex.ralsario.db.LimitFilter;
import com.brilavex.ralsario.db.RecData;
import com.brilavex.ralsario.db.TableRecord;
import com.brilavex.ralsario.util.Base64Coder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest extends AppTestBase {

	/**
	 * Commits rows keyed code-0 up to code-(rows-1) with no other values; with 0 it only returns
	 * the table.
	 */
	private DatabaseTable crypt(int rows) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		DatabaseTable table = Database.getInstance(act).getTable("Crypt");
		for (int i = 0; i < rows; i++)
			table.newRecord("code-" + i).commit();
		return (table);
	}

	@Test
	public void getRecordsKeepsTheFirstRowOfACursorCache() {
		DatabaseTable table = crypt(1);
		assertEquals(1, table.getRecords(new FieldSort("_id").getCursor(table)).length);
		table.newRecord("code-1").commit();
		assertEquals("code-1", table.getRecords(new FieldSort("_id").getCursor(table))[0].getKeyValue());
	}

	@Test
	public void limitFilterCapsTheQuery() {
		DatabaseTable table = crypt(25);
		FilterCriteria f = new FilterCriteria();
		f.addFilter(new LimitFilter(5));
		assertEquals(5, f.getCursor(table).getCount());
	}

	@Test
	public void filterIsRemovedByAnEqualOne() {
		DatabaseTable table = crypt(2);
		FilterCriteria f = new FilterCriteria();
		f.addFilter(new FieldFilter("_id", "code-0"));
		assertEquals(1, f.getCount(table));
		// Fresh String objects make the removal depend on equality, not identity; once the filter
		// is gone, both rows count again.
		f.removeFilter(new FieldFilter(new String("_id"), new String("code-0")));
		assertEquals(2, f.getCount(table));
	}

	@Test
	public void recordValuesSurviveBundleAndParcel() {
		TableRecord rec = crypt(0).newRecord("code-0");
		rec.setValue("_page", "QRCrypt");
		assertEquals("QRCrypt", new TableRecord(rec.getTable(), rec.getBundle()).getValue("_page"));
		Parcel p = Parcel.obtain();
		rec.writeToParcel(p, 0);
		// Rewinds the parcel so readBundle starts at the data writeToParcel wrote.
		p.setDataPosition(0);
		assertEquals(rec, new RecData(p.readBundle()));
		p.recycle();
	}

	@Test
	public void newUsersOfOneKeyGetPasswordsOfTheirOwn() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		DatabaseTable users = Database.getInstance(act).getTable("User");
		// Two records with the same key must still get different userPass values.
		assertNotEquals(users.newRecord("u1").getValue("userPass"), users.newRecord("u1").getValue("userPass"));
	}

	@Test
	public void base64CoderReadsAndroidsWrappedText() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)(i * 37);
		String wrapped = Base64.encodeToString(data, Base64.DEFAULT);
		// 100 bytes encode to 136 characters, past DEFAULT's 76-character line, so an inner
		// newline must remain after trim.
		assertTrue(wrapped.trim().contains("\n"));
		assertArrayEquals(data, Base64Coder.decode(wrapped));
		assertEquals(Base64.encodeToString(data, Base64.NO_WRAP), new String(Base64Coder.encode(data)));
		// Inputs of length three, with a character outside the alphabet, or starting with padding
		// must each throw IllegalArgumentException.
		for (String bad : new String[] { "abc", "ab!d", "=abc" }) {
			try {
				Base64Coder.decode(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
			}
		}
	}

}
