package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial (shrunk name kept). It serves a blank ad: a load reports
 * loaded later on the main looper, and a show reports opened and then closed at once, as a user
 * who closes it.
 */
public class g {
	final Handler handler = new Handler(Looper.getMainLooper());
	String unitId;
	a_2 listener;
	boolean loaded;

	public g(Context context) {
	}

	public void a(String unitId) {
		this.unitId = unitId;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** Loads an ad for the request. */
	public void a(c_2 request) {
		// Every load succeeds here, while the ad SDK's interstitial fetches over the network and
		// can report a failure.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				Log.i("Ads", "interstitial loaded: " + unitId);
				listener.a();
			}
		});
	}

	/** Whether an ad is loaded. */
	public boolean a() {
		return loaded;
	}

	/** Shows the loaded ad. */
	public void b() {
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("Ads", "interstitial shown and closed: " + unitId);
				listener.b();
				listener.c();
			}
		});
	}
}
