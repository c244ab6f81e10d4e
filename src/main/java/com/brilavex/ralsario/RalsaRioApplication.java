package com.brilavex.ralsario;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Initialises crash reporting, which ACRA.getErrorReporter() needs before its first use.
 */
@ReportsCrashes(formKey = "")
public class RalsaRioApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		ACRA.init(this);
	}

}
