package com.brilavex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.brilavex.preferences.Options;
import com.brilavex.ralsario.RalsaRioActivity;
import com.brilavex.ralsario.db.Database;
import com.brilavex.ralsario.remote.RemoteTask;
import com.brilavex.ralsario.remote.TableTask;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import mapi.MapiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement web service and the app as its launcher starts it, pointed at that
 * service. Each test is a new process for the app: its static singletons are dropped.
 */
public abstract class AppTestBase {

	protected static MapiServer server;

	protected static int port;

	protected RalsaRioActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// The README's start command names a port; tests take any free port.
		server = new MapiServer();
		port = server.start(Integer.getInteger("mapi.port", 0));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		setStatic(Database.class, "instance", null);
		setStatic(RemoteTask.class, "httpClient", null);
		((Vector)getStatic(TableTask.class, "tasks")).clear();
		for (String note : new String[] { "ProgressNote", "FinalNote" })
			setStatic(Class.forName("com.brilavex.ralsario.note." + note), "_instance", null);

		Context ctx = RuntimeEnvironment.getApplication();
		Options.setValue(ctx, "com.ralsario.api_url", "http://127.0.0.1:" + port + "/");
		Options.setValue(ctx, "com.ralsario.ssl", 0);
	}

	protected RalsaRioActivity start() {
		return (start(new Intent(Intent.ACTION_MAIN)));
	}

	protected RalsaRioActivity start(Intent intent) {
		activity = Robolectric.buildActivity(RalsaRioActivity.class, intent).setup().get();
		idle();
		return (activity);
	}

	/** Runs the main looper until cond holds; fails after thirty seconds. */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached in 30 s");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the main looper until no network task of the app is running. */
	protected void idle() {
		waitFor(() -> {
			for (Object t : ((Vector)getStatic(TableTask.class, "tasks")).toArray()) {
				if (((AsyncTask)t).getStatus() == AsyncTask.Status.RUNNING)
					return (false);
			}
			return (true);
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An item of the running activity's own options menu, found by its title. */
	protected MenuItem menu(String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = find(menu, title);
		assertNotNull("menu offers " + title, item);
		return (item);
	}

	private static MenuItem find(com.actionbarsherlock.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equalsIgnoreCase(String.valueOf(item.getTitle())))
				return (item);
			if (item.hasSubMenu()) {
				MenuItem sub = find(item.getSubMenu(), title);
				if (sub != null)
					return (sub);
			}
		}
		return (null);
	}

	private static Object getStatic(Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return (f.get(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

}
