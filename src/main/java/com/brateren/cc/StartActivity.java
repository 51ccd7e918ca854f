/*
 * Launch screen that settles consent, may show an interstitial, then opens CamActivity and
 * finishes. If consent is undecided on resume, ConsentGate is shown when ConsentHelper says it is
 * needed; otherwise consent is accepted directly. Once consent is decided, checkAdThenStart either
 * spins the logo while an interstitial loads, when the cooldown is over, or goes straight to the
 * camera. BaseActivity's ad callbacks lead back to openCamera.
 */
package com.brateren.cc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class StartActivity extends BaseActivity implements ConsentGate.ConsentListener {
	boolean resumed;

	@Override
	public void onInterstitialClosed() {
		openCamera();
	}

	@Override
	public void onAdResult(boolean shown) {
		// If the screen is no longer in the foreground, it just finishes. With true,
		// showInterstitialIfDue is forced, which skips the due flag but still honours the
		// cooldown; with false, the camera opens.
		if (!resumed) {
			finish();
		} else {
			if (shown) {
				showInterstitialIfDue(true);
			} else {
				openCamera();
			}
		}
	}

	@Override
	public void onMenuChoice(int choice) {
		switch (choice) {
		case 2:
			finish();
			return;
		case 3:
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
			startActivity(browser);
			return;
		case 1:
			// Accepting stores consent and then continues as an automatic accept does.
			appModel.setConsentAccepted(true);
			checkAdThenStart();
			return;
		}
	}

	void checkAdThenStart() {
		if (AdThrottle.getInstance().isCooldownOver()) {
			spinLogo();
			showInterstitial();
		} else {
			openCamera();
		}
	}

	void openCamera() {
		Intent startIntent = new Intent(this, CamActivity.class);
		startActivity(startIntent);
		finish();
	}

	void spinLogo() {
		RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(1000);
		ImageView iv = (ImageView) findViewById(R.id.start_image);
		iv.startAnimation(animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// With consent already decided the flow starts here; onResume acts only while consent is
		// undecided.
		if (appModel.isConsentDecided()) {
			checkAdThenStart();
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (!appModel.isConsentDecided()) {
			if (ConsentHelper.needsConsent(this)) {
				ConsentGate.show(this);
			} else {
				appModel.setConsentAccepted(true);
				checkAdThenStart();
			}
		}
	}
}
