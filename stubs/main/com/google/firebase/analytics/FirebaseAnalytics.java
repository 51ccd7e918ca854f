package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: each event goes to the Android log under the tag
 * FirebaseAnalytics, with its name and parameters.
 */
public class FirebaseAnalytics {
	static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		// Nothing leaves the device here, while Firebase Analytics uploads logged events.
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}
