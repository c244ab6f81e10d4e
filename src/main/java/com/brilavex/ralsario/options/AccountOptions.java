/*
 * Builds the account option list, made of an account id choice, location tagging and Dropbox sync,
 * for both the settings screen and default setup. getOptionList passes this activity to the static
 * builder. setDefaultOptions runs the same builder against the main activity and hands the result
 * to Options.setDefaults.
 */
package com.brilavex.ralsario.options;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.BooleanOption;
import com.brilavex.preferences.Option;
import com.brilavex.preferences.Options;
import com.brilavex.preferences.OptionsActivity;
import com.brilavex.preferences.StringOption;

import java.util.Vector;

/**
 * Application related options.
 */
public class AccountOptions extends OptionsActivity {

	public static final String OPT_LOCATION = "com.ralsario.location";

	public static final String OPT_USER_ID = "com.ralsario.user_id";

	public static final String OPT_DROPBOX = "com.ralsario.dropbox";

	public static final String OPT_VERSION = "com.ralsario.version";

	public Option[] getOptionList() {
		return (getStaticOptionList(this));
	}

	/**
	 * Generate an option array for the system.
	 * @return An array of Option instances
	 */
	public static Option[] getStaticOptionList(Activity activity) {
		Vector v = new Vector();

		// The returned Options object is not kept, so only the side effect of this call matters
		// before the API ids are read.
		Options.getInstance(activity);

		String[] str_list = Options.getApiIds(activity);
		// The account id option appears only when at least one id exists, and it is given the
		// first id and the full list, so the array holds two or three entries.
		if (str_list.length > 0) {
			v.add(new StringOption(activity, "Account ID",
					"Specify the User ID registered for this device. " +
					"Register an account with the same email address on scanner.example in order " +
					"synchronize scans and other information.",
					OPT_USER_ID, str_list[0], str_list));
		}

		v.add(new BooleanOption(activity, "Geodetic Location", 
				"Utilize android device location updates in order to tag scans and perform area-based lookups.", OPT_LOCATION, true));

		v.add(new BooleanOption(activity, "Dropbox Sync", 
				"Synchronize information associated with bar codes on a Dropbox folder.", OPT_DROPBOX, false));

		return ((Option [])v.toArray(new Option[v.size()]));
	}

	public static void setDefaultOptions() {

		MainActivity activity = MainActivity.getInstance();
		// Without a main activity there is nothing to build the options against, so no defaults
		// are written.
		if (activity == null)
			return;

		Options op = Options.getInstance(activity);
		Option[] opts = getStaticOptionList(activity);
		op.setDefaults(opts);

	}

}
