/*
 * Process-wide ad pacing state: one lazily created instance holds when an interstitial was last
 * shown and whether a screen has flagged one as due.
 */
package com.brateren.cc;

public class AdThrottle {
	private static AdThrottle instance = null;
	private long lastShownTime;
	private boolean shown;

	private AdThrottle() {
	}

	public static AdThrottle getInstance() {
		if (instance == null) {
			instance = new AdThrottle();
		}
		return instance;
	}

	public void setLastShownTime(long lastShownTime) {
		this.lastShownTime = lastShownTime;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean isClockValid() {
		return System.currentTimeMillis() >= 0;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isCooldownOver() {
		// Three minutes is 180000 ms; while lastShownTime is still 0, the difference is the whole
		// current time, so the cooldown counts as over.
		return System.currentTimeMillis() - lastShownTime >= 3 * 60 * 1000;
	}
}
