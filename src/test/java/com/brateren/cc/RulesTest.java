/*
 * Tests the rules the screens rely on: when the interstitial may show, that ad_free removes the
 * banner, that the edit settings survive recreation, and how front-camera frames are turned.
 */
package com.brateren.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void interstitialNeedsTheShownFlagAndThreeMinutesCooldown() {
		CamActivity cam = JobsTest.camera();
		// Before markAdShown no showing is allowed, and no interstitial is even created.
		assertFalse(cam.tryShowInterstitial());
		Host.idle();
		assertNull(cam.interstitialAd);

		cam.markAdShown();
		// False before idle and true after, as g's load completes only when the main looper runs.
		assertFalse(cam.tryShowInterstitial());
		Host.idle();
		assertTrue(cam.tryShowInterstitial());
		Host.idle();
		cam.markAdShown();
		assertFalse(cam.tryShowInterstitial());
		// as if 179 seconds, then three minutes, had passed since the ad
		AdThrottle.getInstance().setLastShownTime(System.currentTimeMillis() - 179000);
		assertFalse(cam.tryShowInterstitial());
		AdThrottle.getInstance().setLastShownTime(System.currentTimeMillis() - 180000);
		assertTrue(cam.tryShowInterstitial());
		assertFalse(cam.tryShowInterstitial());
	}

	@Test
	public void bannerIsSkippedWhenAdFree() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		assertNotNull(Robolectric.buildActivity(EditActivity.class, intent).setup().get().adView);
		// commit writes before returning, so the next activity reads ad_free from the same app
		// file that AppModel uses.
		RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
				.putBoolean("ad_free", true).commit();
		assertNull(Robolectric.buildActivity(EditActivity.class, intent).setup().get().adView);
	}

	@Test
	public void editKeepsValueAndBlendThroughRecreation() throws Exception {
		ActivityController<EditActivity> controller = JobsTest.edit();
		controller.get().value = 30;
		controller.get().onProgressChanged(controller.get().blendSeekBar, 40, true);
		// recreate goes through saving and restoring state, which must carry value and blend.
		controller.recreate();
		assertEquals(30, controller.get().value);
		assertEquals(40, controller.get().blend);
	}

	@Test
	public void frontCameraFramesAreRotatedAndFlipped() throws Exception {
		CamActivity cam = JobsTest.camera();
		cam.findViewById(R.id.orientation).performClick();
		cam.findViewById(R.id.switch_camera).performClick();
		// Host.device made camera 1 the front one.
		assertEquals(1, cam.cameraId);
		// the landscape top right quarter turned 270 degrees and flipped: upright, the top right
		Bitmap frame = Host.frame(cam, new Rect(320, 0, 640, 240));
		int n = frame.getWidth();
		assertEquals(30, frame.getPixel(n * 3 / 4, n / 4) & 0xff, 16);
		assertEquals(220, frame.getPixel(n / 4, n / 4) & 0xff, 16);
		cam.findViewById(R.id.take).performClick();
		assertTrue(shadowOf(cam).getNextStartedActivity().getBooleanExtra("flip", false));
	}
}
