package com.brilavex.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brilavex.ralsario.db.RecData;
import com.brilavex.ralsario.util.SHA1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The application's settings, kept in a file of the app so they outlive the process.
 */
public class Options {

	public static final String LOG_TAG = "Options";

	public static final String FILE_NAME = "options.properties";

	protected static Options instance;

	protected Context context;

	public RecData options;

	protected Options(Context context) {
		this.context = context;

		options = new RecData();
		try {
			InputStream in = context.openFileInput(FILE_NAME);
			options.load(in);
			in.close();
		} catch (IOException e) {
			// nothing stored yet
		}
	}

	/**
	 * One shared instance, loaded once for the application.
	 */
	public static synchronized Options getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new Options(app);
		}
		return (instance);
	}

	public void save() {
		try {
			OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			options.store(out, null);
			out.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "save", e);
		}
	}

	/**
	 * Stores each option's default where no value is stored.
	 */
	public void setDefaults(Option[] opts) {
		for (int i = 0; i < opts.length; i++) {
			if (options.getProperty(opts[i].getToken()) == null) {
				options.setValue(opts[i].getToken(), opts[i].defaultVal);
			}
		}
		save();
	}

	/**
	 * @return false when no value is stored
	 */
	public static boolean getBool(Context context, String key) {
		return (getInstance(context).options.getBoolValue(key));
	}

	/**
	 * @return 0 when no value is stored
	 */
	public static int getInt(Context context, String key) {
		return (getInstance(context).options.getIntValue(key));
	}

	public static void setValue(Context context, String key, int val) {
		Options opts = getInstance(context);
		opts.options.setValue(key, val);
		opts.save();
	}

	public static void setValue(Context context, String key, String val) {
		Options opts = getInstance(context);
		opts.options.setValue(key, val);
		opts.save();
	}

	public static int getAppVersion(Context context) {
		try {
			return (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return (0);
		}
	}

	/**
	 * The account id AccountRegister stores.
	 */
	public static String getApiId(Context context) {
		return (getInstance(context).options.getValue("com.ralsario.user_id"));
	}

	public static String getApiPass(Context context) {
		return (getInstance(context).options.getValue("com.ralsario.user_pass"));
	}

	/**
	 * A hash of the account id and password.
	 */
	public static String getApiKey(Context context) {
		String str = getApiId(context) + ":" + getApiPass(context);
		try {
			return (SHA1.hash(str));
		} catch (NoSuchAlgorithmException e) {
			return (Integer.toHexString(str.hashCode()));
		} catch (UnsupportedEncodingException e) {
			return (Integer.toHexString(str.hashCode()));
		}
	}

	/**
	 * The account ids offered for this device: the stored one, if any.
	 */
	public static String[] getApiIds(Context context) {
		String id = getApiId(context);
		return (id.length() == 0 ? new String[0] : new String[] { id });
	}

}
