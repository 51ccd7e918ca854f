/*
 * Shared base for the app's screens. onCreate sets up display metrics, the app model and
 * analytics, and loadBanner fills the layout's ad_view. Interstitials are loaded in two ways:
 * prepareInterstitial loads with loadListener, and showInterstitial loads with showListener, whose
 * callbacks reach onAdResult and onInterstitialClosed for subclasses to override.
 * showInterstitialIfDue consults AdThrottle, and when it shows an ad it records the time and
 * clears the due flag. The logging helpers send every event under one analytics name, with a
 * category and a value.
 */
package com.brateren.cc;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends Activity {
	AdView adView;
	/**
	 * Null while no interstitial object exists. loadInterstitial sets it, and a setup exception or
	 * loadListener's a(int) resets it; showInterstitialIfDue checks it before use.
	 */
	com.google.android.gms.ads.g interstitialAd;
	DisplayMetrics displayMetrics;
	AppModel appModel;
	FirebaseAnalytics analytics;

	/**
	 * Each call builds a new object that replaces any earlier one, and the show flag only chooses
	 * which listener is attached. An empty ad_i resource skips loading entirely and leaves
	 * interstitialAd as it was.
	 */
	private void loadInterstitial(boolean show) {
		if (!AdThrottle.getInstance().isClockValid()) {
			return;
		}
		if (getResources().getString(R.string.ad_i).length() == 0) {
			return;
		}
		try {
			interstitialAd = new com.google.android.gms.ads.g(this);
			interstitialAd.a(getResources().getString(R.string.ad_i));
			interstitialAd.a(show ? showListener : loadListener);
			c_2 adRequest = buildAdRequest().a();
			interstitialAd.a(adRequest);
		} catch (Exception e) {
			// A failed setup leaves interstitialAd null, so the next showInterstitialIfDue starts
			// a fresh load instead of using a half-built object.
			Log.e("BaseActivity", "Cannot load interstitial", e);
			logError("load_interstitial");
			interstitialAd = null;
		}
	}

	/**
	 * Returns the builder without calling a() on it, so each caller does that itself; banner and
	 * interstitial requests share this list.
	 */
	private c_2.a buildAdRequest() {
		return new c_2.a()
				.b("B3EEABB8EE11C2BE770B684D95219ECB")
				.b("2367EFD0013B3FEB5B9D0355E93A48F0")
				.b("C3C61E4BF34F3A6C9137D31F4DA06A44")
				.b("043716C80B34C058B009E3A6EF6B1862")
				.b("AC975F31939CC9934180338843F37356")
				.b("0ABEB7C01CA45C19ED53E35C130EBE97")
				.b("D84B1432C8DAC08F57CA7A974DF3CA3C")
				.b("9759438D10F2220D36C9C061DF8153C8")
				.b("2E08E273349F886BD5E53EDD2A5FB847")
				.b("75BE56EE139AEACDC5DB64C574191A1D")
				.b("D22B7D59900F48F3DCC692A0591CD512")
				.b("4AF4AE400B78E331CD4F3F03B1AF8F0A")
				.b("D8E4518090F08A61FB6087A2CA0B1FEE");
	}

	/**
	 * Used for silent loads: a(int) drops the object, and c() calls prepareInterstitial, so
	 * another load begins straight away.
	 */
	a_2 loadListener = new a_2() {
		@Override
		public void a() {
		}

		@Override
		public void a(int errorCode) {
			interstitialAd = null;
		}

		@Override
		public void b() {
		}

		@Override
		public void c() {
			prepareInterstitial();
		}

		@Override
		public void d() {
		}
	};
	/**
	 * Used by showInterstitial: a() reports onAdResult(true), a(int) reports onAdResult(false),
	 * and c() hands off to onInterstitialClosed, so the subclass decides what happens next.
	 */
	a_2 showListener = new a_2() {
		@Override
		public void a() {
			onAdResult(true);
		}

		@Override
		public void a(int errorCode) {
			onAdResult(false);
		}

		@Override
		public void b() {
		}

		@Override
		public void c() {
			onInterstitialClosed();
		}

		@Override
		public void d() {
		}
	};

	/**
	 * Empty here, like onAdResult; StartActivity overrides both to move on to the camera.
	 */
	public void onInterstitialClosed() {
	}

	public void logButton(String value) {
		logEvent("button", value);
	}

	/**
	 * Every event is logged under the single name custom, with the category and value as bundle
	 * fields; analytics must already have been set by onCreate.
	 */
	public void logEvent(String category, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("name", category);
		bundle.putString("value", value);
		analytics.logEvent("custom", bundle);
	}

	public void onAdResult(boolean shown) {
	}

	void showToast(final int resId) {
		Toast.makeText(getApplicationContext(), getResources().getText(resId), Toast.LENGTH_SHORT).show();
	}

	public void prepareInterstitial() {
		loadInterstitial(false);
	}

	public void logParams(String params) {
		logEvent("params", params);
	}

	// shows a loaded interstitial once the cooldown has passed; starts loading one if none exists
	public boolean showInterstitialIfDue(boolean force) {
		if (!AdThrottle.getInstance().isClockValid()) {
			return false;
		}
		// Goes ahead only when forced or after some screen has called markAdShown, and even a
		// forced call must wait for the cooldown.
		if (force || AdThrottle.getInstance().isShown()) {
			if (AdThrottle.getInstance().isCooldownOver()) {
				// No object yet, so start a load and report false; the caller carries on without
				// waiting.
				if (interstitialAd == null) {
					prepareInterstitial();
					return false;
				}
				if (interstitialAd.a()) {
					interstitialAd.b();
					// Recording the time restarts the three-minute cooldown. Clearing the flag
					// means another markAdShown is needed before an unforced show.
					AdThrottle.getInstance().setLastShownTime(System.currentTimeMillis());
					AdThrottle.getInstance().setShown(false);
					return true;
				}
			}
		}
		return false;
	}

	public void showInterstitial() {
		loadInterstitial(true);
	}

	public void logError(String category) {
		logEvent("error", category);
	}

	public void markAdShown() {
		AdThrottle.getInstance().setShown(true);
	}

	public boolean tryShowInterstitial() {
		return showInterstitialIfDue(false);
	}

	/**
	 * The touch position along the axis chosen by orientation, as a percentage of the preview.
	 * EditActivity and CamActivity share this rule.
	 */
	int touchValue(View preview, MotionEvent event, int orientation) {
		// keep a 48dp margin at both ends of the touch axis
		int _48dp = displayMetrics.densityDpi * 48 / DisplayMetrics.DENSITY_DEFAULT;
		// Adding 0.5 before the int cast rounds each coordinate to the nearest pixel.
		int position = 0, maxPosition = 0, x = (int) (event.getX() + 0.5f), y = (int) (event.getY() + 0.5f);
		if (orientation == 0) {
			position = x;
			maxPosition = preview.getWidth() - _48dp;
		} else if (orientation == 1) {
			position = y;
			maxPosition = preview.getHeight() - _48dp;
		}
		if (position < _48dp)
			position = _48dp;
		else if (position > maxPosition)
			position = maxPosition;
		// At 480 dpi the margin is 144px. On a 1080px-wide preview with orientation 0,
		// maxPosition is 936 and position is clamped to 144..936, so value runs from 13 to 86.
		return position * 100 / (_48dp + maxPosition);
	}

	/**
	 * Skipped for ad-free users, when this activity already holds a banner, or when the layout has
	 * no ad_view. The view is made visible before the request, so it shows even if the request
	 * throws.
	 */
	public void loadBanner() {
		if (appModel.isAdFree()) {
			return;
		}
		if (adView != null) {
			return;
		}
		adView = (AdView) findViewById(R.id.ad_view);
		if (adView == null) {
			return;
		}
		adView.setVisibility(View.VISIBLE);
		try {
			c_2 adRequest = buildAdRequest().a();
			adView.a(adRequest);
		} catch (Exception e) {
			Log.e("BaseActivity", "Cannot load banner", e);
			logError("load_banner");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		displayMetrics = getResources().getDisplayMetrics();
		super.onCreate(savedInstanceState);
		// The application object's onCreate runs before any activity is created, so the model is
		// already in place here.
		appModel = CamApplication.getInstance().getModel();
		analytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		// A failure while tearing down the banner is swallowed so that super.onDestroy still runs.
		try {
			if (adView != null) {
				adView.c();
			}
			adView = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
