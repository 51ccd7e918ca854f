package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's ad request (shrunk name kept); c_2.a is its builder.
 */
public class c_2 {
	public final List<String> testDevices;

	c_2(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static class a {
		final List<String> testDevices = new ArrayList<String>();

		/** Adds a test-device id. */
		public a b(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public c_2 a() {
			return new c_2(testDevices);
		}
	}
}
