/*
 * Reads an analytics id from the stored statusJSON preference at startup and, when one is present,
 * creates the shared Google Analytics instance and a tracker with exception reporting,
 * advertising-id collection and automatic activity tracking. It then stores the application
 * context in a static field read through getAppContext, which returns null until onCreate has run.
 * analytics and tracker stay null when no id is stored.
 */
package com.nordavex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class GMSApplication extends Application {

	public static GoogleAnalytics analytics;
	public static Tracker tracker;


	@Override
	public void onCreate() {

		super.onCreate();


		//////////
		//  Get analytics ID

		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String ga_code = "";

		// A missing or unparsable statusJSON leaves ga_code empty, so the analytics setup below is
		// skipped.
		try {
			String statusJSON = settings.getString("statusJSON", "");
			if (!statusJSON.equals("")) {

				JSONObject data = new JSONObject(statusJSON);
				ga_code = data.optString("analytics_id");

			}
		} catch (Exception e) {
		}

		if (ga_code != null && !ga_code.equals("")) {

			analytics = GoogleAnalytics.getInstance(this);
			// Queued hits are sent every 1800 seconds.
			analytics.setLocalDispatchPeriod(1800);

			tracker = analytics.newTracker(ga_code);
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);

		}
		setAppContext(getApplicationContext());
	}

	private static Context mAppContext;

	public static Context getAppContext() {
		return mAppContext;
	}

	public void setAppContext(Context mAppContext) {
		GMSApplication.mAppContext = mAppContext;
	}
}
