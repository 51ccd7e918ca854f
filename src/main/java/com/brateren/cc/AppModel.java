/*
 * Keeps the app's flags in the private preferences file named app; apply saves the consent answer
 * in the background, but later reads in the same process see it at once.
 */
package com.brateren.cc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. No purchase flow exists, so nothing sets the ad-free flag.
 */
public class AppModel {
	final SharedPreferences prefs;

	AppModel(Context context) {
		prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
	}

	boolean isAdFree() {
		return prefs.getBoolean("ad_free", false);
	}

	void setConsentAccepted(boolean accepted) {
		prefs.edit().putBoolean("consent", accepted).apply();
	}

	/**
	 * Any recorded answer is a decision.
	 */
	boolean isConsentDecided() {
		return prefs.contains("consent");
	}
}
