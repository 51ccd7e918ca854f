package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener (shrunk name kept): a() loaded, a(int) failed to load,
 * b() opened, c() closed, d() left the app.
 */
public abstract class a_2 {
	public void a() {
	}

	public void a(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
