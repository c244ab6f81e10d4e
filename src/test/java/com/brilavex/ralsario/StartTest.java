/*
 * Starts the app, waits until registration stores an API id, then checks that the stored password
 * equals the userPass of that id's Account record. It waits for two Electronic products on the
 * first list, walks the visible view tree once to print tab labels and texts, and checks the first
 * three tabs.
 */
package com.brilavex.ralsario;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavex.preferences.Options;
import com.brilavex.ralsario.gui.FillLayout;
import com.brilavex.ralsario.remote.RemoteTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher opens the three tabs, registers an account and lists the service's
 * products. Also the README's start command: it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends RemoteTestBase {

	@Test
	public void launcherShowsTabsAndRegisters() {
		start();
		// Until the id is non-empty, the lookup below would search for an empty key.
		waitFor(() -> !Options.getApiId(activity).equals(""));
		assertEquals(stored("Account", Options.getApiId(activity)).get("userPass"), Options.getApiPass(activity));
		waitFor(() -> shows(main(0), "Electronic", "Pocket Radio") && shows(main(0), "Electronic", "USB Desk Lamp"));

		List<String> tabs = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), tabs, texts);
		System.out.println("Tabs: " + tabs + "\nScreen: " + texts + "\nRows: " + shown(main(0), "Electronic"));
		// Tabs are gathered in depth-first view order, and subList throws if fewer than three were
		// found.
		assertEquals("[Search, Scan, Track]", tabs.subList(0, 3).toString());
	}

	private static void collect(View v, List<String> tabs, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Button is a TextView, so the else keeps a tab label out of the texts list.
		if (v instanceof Button && v.getParent() instanceof FillLayout)
			tabs.add(((Button)v).getText().toString());
		else if (v instanceof TextView && ((TextView)v).getText().length() > 0)
			texts.add(((TextView)v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				collect(((ViewGroup)v).getChildAt(i), tabs, texts);
		}
	}

}
