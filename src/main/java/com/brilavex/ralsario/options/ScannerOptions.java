/*
 * Builds the ten scanner options, covering which symbologies to decode, feedback on a detected
 * code, history and clipboard, and camera light and focus. The settings screen uses this list, and
 * so does the code that seeds defaults. getOptionList uses this activity, while setDefaultOptions
 * uses the main activity and hands the array to Options.setDefaults, and it skips the work when no
 * main activity exists. Every option is a BooleanOption, and each defaults to true except
 * continuous focus.
 */
package com.brilavex.ralsario.options;

import android.app.Activity;

import com.brilavex.activity.MainActivity;
import com.brilavex.preferences.BooleanOption;
import com.brilavex.preferences.Option;
import com.brilavex.preferences.Options;
import com.brilavex.preferences.OptionsActivity;

import java.util.Vector;

/**
 * Scanning related options.
 */
public class ScannerOptions extends OptionsActivity {

	/**
	 * Scanner keys use the com.brilavex.preferences prefix, unlike the account and network keys.
	 */
	public static final String OPT_SCAN_BEEP = "com.brilavex.preferences.beep";

	public static final String OPT_SCAN_BUZZ = "com.brilavex.preferences.buzz";

	public static final String OPT_SCAN_1D = "com.brilavex.preferences.scan_1d";

	public static final String OPT_SCAN_QRCODE = "com.brilavex.preferences.scan_qrcode";

	public static final String OPT_SCAN_MATRIX = "com.brilavex.preferences.scan_matrix";

	public static final String OPT_SCAN_CLIPBOARD = "com.brilavex.preferences.clipboard";

	public static final String OPT_SCAN_HISTORY = "com.brilavex.preferences.history";

	public static final String OPT_SCAN_FRONT_LIGHT = "com.brilavex.preferences.front_light";

	public static final String OPT_SCAN_AUTO_FOCUS = "com.brilavex.preferences.auto_focus";

	public static final String OPT_SCAN_CONT_FOCUS = "com.brilavex.preferences.cont_focus";

	/**
	 * Returns a new array on each call because the static builder creates new option objects.
	 */
	public Option[] getOptionList() {
		return (getStaticOptionList(this));
	}

	/**
	 * Generate an option array for the system.
	 * @return An array of Option instances
	 */
	public static Option[] getStaticOptionList(Activity activity) {
		Vector v = new Vector();

		// The three decode options are each on by default, so all three symbologies start enabled.
		v.add(new BooleanOption(activity, "Decode 1D", 
				"Enable the detection of one-dimensional bar codes.", 
				OPT_SCAN_1D, true));

		v.add(new BooleanOption(activity, "Decode QRCode", 
				"Enable the detection of one-dimensional bar codes.", 
				OPT_SCAN_QRCODE, true));
		
		v.add(new BooleanOption(activity, "Decode DataMatrix", 
				"Enable the detection of Data Matrix bar codes.", 
				OPT_SCAN_MATRIX, true));

		// Beep and vibrate use separate keys, so either can be turned off alone.
		v.add(new BooleanOption(activity, "Play Beep", 
				"Play a beep when a bar code is detected.", OPT_SCAN_BEEP, true));

		v.add(new BooleanOption(activity, "Vibrate", 
				"Vibrate the phone when a bar code is detected.", OPT_SCAN_BUZZ, true));

		// History and clipboard copying are independent keys, and both start enabled.
		v.add(new BooleanOption(activity, "Scan History", 
				"Keep a log of scanned bar codes.", OPT_SCAN_HISTORY, true));

		v.add(new BooleanOption(activity, "Copy to Clipboard", 
				"Copy the textual contents of the scanned bar code to the clipboard.", OPT_SCAN_CLIPBOARD, true));

		// The front light option is on by default.
		v.add(new BooleanOption(activity, "Front Light", 
				"Activate the front camera light while scanning.", OPT_SCAN_FRONT_LIGHT, true));

		v.add(new BooleanOption(activity, "Auto Focus", 
				"Activate auto-focus on the camera while scanning.", OPT_SCAN_AUTO_FOCUS, true));

		// This is the only option here that defaults to false, while auto focus above stays on by
		// default.
		v.add(new BooleanOption(activity, "Continuous Focus", 
				"Activate continuous focusing on camera while scanning.", OPT_SCAN_CONT_FOCUS, false));

		return ((Option [])v.toArray(new Option[v.size()]));
	}

	public static void setDefaultOptions() {

		MainActivity activity = MainActivity.getInstance();
		// Returns without writing defaults when no main activity is available.
		if (activity == null)
			return;

		Options op = Options.getInstance(activity);
		Option[] opts = getStaticOptionList(activity);
		op.setDefaults(opts);

	}

}
