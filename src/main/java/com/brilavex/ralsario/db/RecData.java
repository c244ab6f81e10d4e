/*
 * Holds a database record as string properties keyed by column name. Typed getters parse the
 * stored text and fall back to 0, false or "" when a value is missing or cannot be parsed. Typed
 * setters always store text, with dates kept as whole seconds since the epoch. A Bundle of strings
 * is the transfer form: getBundle copies every property, writeToParcel and addExtra send that
 * Bundle, and the Bundle constructor reads it back. Only the no-argument constructor stamps a
 * creation time.
 */
package com.brilavex.ralsario.db;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RecData extends Properties implements Parcelable {
	public static final String PREF_DB_INIT = "com.brilavex.ralsario.sqlite";

	public static final String MODIFY_DATE = "_modify";

	public static final String CREATE_DATE = "_create";

	public static final String EXPIRE_DATE = "_expire";

	public static final String KEY = "_id";

	/**
	 * Created on first use by getSecureId and then reused.
	 */
	protected SecureRandom rand;

	public RecData() {
		super();

		// The creation time is stored as whole seconds, like every date in the record.
		setDate(RecData.CREATE_DATE);
	}

	public RecData(Bundle b) {
		// A null Bundle gives an empty record, and no creation time is stamped here.
		HashMap map = convertBundleToMap(b);
		setHashMapValues(map);
	}

	public String getValue(String colName) {
		// A missing column reads as "", so the typed getters see "" instead of null.
		return getProperty(colName, "");
	}

	/**
	 * @return A boolean column value
	 */
	public boolean getBoolValue(String colName) {
		String str = getValue(colName);
		// True for "1" and for any text starting with t or T, so both "1" from setValue(boolean)
		// and "true" from setHashMapValues read as true. "" reads as false.
		return (str.equals("1") || str.startsWith("t") || str.startsWith("T"));
	}

	/**
	 * @return An int column value
	 */
	public int getIntValue(String colName) {
		String str = getProperty(colName, "");
		int val = 0;
		try {
			// Missing or malformed text, such as "" or "12abc", leaves the result at 0.
			val = Integer.valueOf(str);
		} catch (NumberFormatException e) {
		}
		return (val);
	}

	/**
	 * @return An long value
	 */
	public long getLongValue(String colName) {
		String str = getProperty(colName, "");
		long val = 0;
		try {
			// Falls back to 0 in the same way as getIntValue.
			val = Long.valueOf(str);
		} catch (NumberFormatException e) {
		}
		return (val);
	}

	/**
	 * @return A Double column value
	 */
	public double getDoubleValue(String colName) {
		String str = getProperty(colName, "");
		double val = 0;
		try {
			// "1.5" gives 1.5; missing or malformed text gives 0.
			val = Double.valueOf(str);
		} catch (NumberFormatException e) {
		}
		return (val);
	}

	public void setValue(String colName, String colValue) {
		// Null becomes "" because Properties, being a Hashtable, rejects null values.
		setProperty(colName, colValue == null ? "" : colValue);
	}

	public void setValue(String colName, int colValue) {
		try {
			setValue(colName, String.valueOf(colValue));
		} catch (NumberFormatException e) {
			setValue(colName, 0);
		}
	}

	public void setValue(String colName, long colValue) {
		try {
			setValue(colName, String.valueOf(colValue));
		} catch (NumberFormatException e) {
			setValue(colName, (long) 0);
		}
	}

	public void setValue(String colName, boolean colValue) {
		// Stored as "1" or "0".
		setValue(colName, colValue ? 1 : 0);
	}

	public void setValue(String colName, double val) {
		setValue(colName, String.valueOf(val));
	}

	public void setDate(String colName) {
		// Milliseconds are cut to whole seconds, so 90500 ms is stored as 90.
		setValue(colName, System.currentTimeMillis() / 1000);
	}

	public void setValue(String colName, Date date) {
		setValue(colName, date.getTime() / 1000);
	}

	public Date getDateValue(String colName) {
		long stamp = getLongValue(colName);
		// The sub-second part is lost on the way in, and a missing value gives the epoch.
		return (new Date(stamp * 1000));
	}

	public void setFlag(String colName, int flag) {
		int newFlag = getIntValue(colName);
		// ORs the bits in: a stored 5 with flag 2 becomes 7.
		newFlag |= flag;
		setValue(colName, newFlag);
	}

	public boolean isFlag(String colName, int flag) {
		// True if any bit of flag is set: a stored 5 with flag 6 gives 5 & 6 = 4, so true.
		return ((getIntValue(colName) & flag) != 0);
	}

	public void setKeyValue(String colValue) {
		setValue(KEY, colValue);
	}

	public String getKeyValue() {
		return (getValue(KEY));
	}

	public long getCreateTime() {
		return (getLongValue(RecData.CREATE_DATE));
	}

	public long getExpireTime() {
		return (getLongValue(RecData.EXPIRE_DATE));
	}

	/**
	 * Returns stamp plus the first eight bytes of the SHA-256 digest of the stamp, the key and
	 * pass.
	 */
	public long getAuth(long stamp, String pass) {
		long val = stamp;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The digest input is the stamp, the key and pass joined by newlines. ByteBuffer reads
			// the first eight bytes big-endian as a signed long, and the sum may wrap around.
			val += ByteBuffer.wrap(md.digest((stamp + "\n" + getKeyValue() + "\n" + pass).getBytes("UTF-8"))).getLong();
		} catch (GeneralSecurityException e) {
			// A missing algorithm or encoding is rethrown unchecked, so callers need no checked
			// handling.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return (val);
	}

	public long getSecureId() {
		if (rand == null) {
			rand = new SecureRandom();
		}

		// Each call gives a new random value; it is not stored in the record.
		return (rand.nextLong());
	}

	public void setHashMapValues(HashMap map) {
		Set<Map.Entry<String, Object>> valueSet = map.entrySet();
		int i = 0;
		for (Iterator it = valueSet.iterator(); it.hasNext(); i++) {
			// Get element
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it
					.next();

			String key = entry.getKey();
			final Object value = entry.getValue();
			// Dates become seconds, Integer and Long unbox to the int and long setters, and a
			// Boolean is stored as "true" or "false", not as 1 or 0. Anything else is stored as
			// its toString text.
			if (value instanceof Date) {
				setValue(key, (Date) entry.getValue());
			} else if (value instanceof Integer) {
				final Integer iVal = (Integer) value;
				setValue(key, iVal);
			} else if (value instanceof Long) {
				final Long lVal = (Long) value;
				setValue(key, lVal);
			} else if (value instanceof Boolean) {
				final Boolean bVal = (Boolean) value;
				setValue(key, String.valueOf(bVal));
			} else {
				setValue(key, entry.getValue().toString());
			}
		}

	}

	public static long genCrc(String value) {
		// The result is the length plus the sum of the character codes: "ab" gives 2 + 97 + 98 =
		// 197. The sum is kept in an int before it is widened.
		int crc = value.length();
		for (int i = 0; i < value.length(); i++) {
			crc += (int) value.charAt(i);
		}
		return (crc);
	}

	/* --- implementation of Parcelable interface --- */

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the keys with their values, as getBundle() gives them; RecData(Bundle) reads them
	 * back.
	 */
	public void writeToParcel(Parcel p, int flags) {
		p.writeBundle(getBundle());
	}

	public Bundle getBundle() {
		// Every property is copied as a string, which is the form the Bundle constructor reads
		// back.
		Enumeration<?> e = this.propertyNames();
		Bundle b = new Bundle();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			b.putString(key, this.getProperty(key));
		}

		return (b);
	}

	public void addExtra(Intent intent) {
		// The extra's key is the runtime simple class name, so a subclass is stored under its own
		// name.
		intent.putExtra(getClass().getSimpleName(), getBundle());
	}

	private static HashMap convertBundleToMap(Bundle resource) {
		HashMap map = new HashMap();
		if (resource != null) {
			Set<String> keys = resource.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Each key is read with getString.
				map.put(key, resource.getString(key));
			}
		}

		return (map);
	}

	@Override
	public String toString() {
		// Lists only String keys with String values, in Hashtable order. Each value is trimmed,
		// its newlines turned into backslash-n, then URL-encoded. For example, x, a newline, then
		// y becomes x%5Cny, giving key:"x%5Cny".
		Set<Map.Entry<Object, Object>> valueSet = this.entrySet();
		String val_str = "";
		for (Iterator it = valueSet.iterator(); it.hasNext();) {
			// Get element
			Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) it
					.next();
			if (!(entry.getKey() instanceof String))
				continue;
			String key = (String) entry.getKey();
			final Object value = entry.getValue();

			if (value instanceof String) {
				String str = (String) value;
				String valstr = URLEncoder.encode(str.trim()
						.replace("\n", "\\n"));

				if (!val_str.equals("")) {
					val_str += ",";
				}

				val_str += key + ":\"" + valstr + "\"";
			} else {
				continue;
			}

		}

		return ("[" + val_str + "]");
	}

}
