/*
 * Builds the seven network and caching options that the settings screen shows and that seed the
 * stored defaults. getOptionList feeds this activity to the static builder. setDefaultOptions
 * feeds the main activity to the builder and passes the array to Options.setDefaults, and it does
 * nothing when no main activity exists. The order of the add calls fixes the order of the returned
 * array.
 */
package com.brilavex.ralsario.options;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.BooleanOption;
import com.brilavex.preferences.IntOption;
import com.brilavex.preferences.Option;
import com.brilavex.preferences.Options;
import com.brilavex.preferences.OptionsActivity;

import java.util.Vector;

/**
 * Network related options.
 */
public class NetworkOptions extends OptionsActivity {

	public static final String OPT_EXPIRE_TIME = "com.ralsario.expire_time";
	public static final String OPT_IMAGE_CACHE = "com.ralsario.image_cache";

	/**
	 * ActivityNote reads this same key when it builds a note, so turning the option off stops new
	 * notes from posting anything.
	 */
	public static final String OPT_NOTIFICATION = "com.ralsario.notification";

	public static final String OPT_NET_RETRY_TIME = "com.ralsario.net_retry_time";

	/**
	 * Both timeout keys carry an analytics segment, so their form differs from the other keys in
	 * this class.
	 */
	public static final String OPT_NET_CONNECT_TIMEOUT = "com.ralsario.analytics.timeout.connect";

	public static final String OPT_NET_DATA_TIMEOUT = "com.ralsario.analytics.timeout.transmit";

	public static final String OPT_NET_SSL = "com.ralsario.ssl";

	public Option[] getOptionList() {
		return (getStaticOptionList(this));
	}

	/**
	 * Generate an option array for the system.
	 * @return An array of Option instances
	 */
	public static Option[] getStaticOptionList(Activity activity) {
		Vector v = new Vector();

		// Each IntOption here takes two numbers and a unit label, which is "Days" for this option
		// and "Seconds" for the other three.
		v.add(new IntOption(activity, "Record Expiration Time", 
				"Set activity to a lower value shortens the time taken to access the local database. " +
				"Set activity to a higher value in order to cache more records locally.",
				OPT_EXPIRE_TIME, 15, 30, "Days"));

		v.add(new BooleanOption(activity, "Cache Images", 
				"Enabling image cache will retrieve images from the internet and " +
				"store them in a local database. This prevents additional bandwidth consumption, " +
				"but requires additional storage space to maintain.", OPT_IMAGE_CACHE, true));

		// Defaults to false, so activity notifications stay off until they are enabled.
		v.add(new BooleanOption(activity, "Activity Notifications", 
				"Receive notifications about ongoing network events.", OPT_NOTIFICATION, false));

		v.add(new IntOption(activity, "Network Retry Time", 
				"Specify how long of a delay will occur between an attempt to perform an " +
				"update that experienced a network failure.",
				OPT_NET_RETRY_TIME, 300, 600, "Seconds"));

		v.add(new IntOption(activity, "Network Connection Timeout", 
				"Specify how long the client will wait for a connection to be made to the server " +
				"before considering it a network failure.",
				OPT_NET_CONNECT_TIMEOUT, 15, 30, "Seconds"));

		v.add(new IntOption(activity, "Network Data Timeout", 
				"Specify how long the client will wait for the server to return data " +
				"before considering it a network failure.",
				OPT_NET_DATA_TIMEOUT, 150, 300, "Seconds"));

		// Defaults to true, unlike the notification option above.
		v.add(new BooleanOption(activity, "Secure Socket Layer", 
				"Use SSL encryption for server communication.", OPT_NET_SSL, true));

		return ((Option [])v.toArray(new Option[v.size()]));
	}

	public static void setDefaultOptions() {

		MainActivity activity = MainActivity.getInstance();
		if (activity == null)
			return;

		Options op = Options.getInstance(activity);
		// The defaults come from the same builder the settings screen uses, so the stored defaults
		// and the screen cannot drift apart.
		Option[] opts = getStaticOptionList(activity);
		op.setDefaults(opts);

	}

}
