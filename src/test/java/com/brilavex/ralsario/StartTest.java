package com.brilavex.ralsario;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavex.AppTestBase;
import com.brilavex.ralsario.gui.FillLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: the launcher opens the three tabs. Also the README's start command: it prints what the
 * main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsThreeTabs() {
		start();
		List<String> tabs = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), tabs, texts);
		System.out.println("Tabs: " + tabs + "\nScreen: " + texts);
		assertEquals("[Search, Scan, Track]", tabs.subList(0, 3).toString());
	}

	private static void collect(View v, List<String> tabs, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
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
