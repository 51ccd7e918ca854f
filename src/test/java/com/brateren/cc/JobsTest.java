/*
 * End-to-end tests that drive the screens as a user would: launch and consent on StartActivity,
 * the live mirror and the shutter on CamActivity, moving the line, blending and saving on
 * EditActivity, and sharing on SavedActivity. Grey checks allow up to 15 levels of error for JPEG
 * and scaling. Traced through ShadowCapture's square, TOP_QUARTER covers columns 0 to 199 of the
 * 640x480 landscape frame; the upright square keeps the middle 480 columns, from 80, so 120 of its
 * 480 rows, the top quarter, are dark.
 */
package com.brateren.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * One test a job, through the app as it joins its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/** The camera's 640x480 preview, in which the upright top quarter is dark. */
	static final Rect TOP_QUARTER = new Rect(0, 0, 200, 480);

	@Before
	public void setUp() {
		Host.device();
	}

	static CamActivity camera() {
		CamActivity cam = Robolectric.buildActivity(CamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CamActivity.class)).setup().get();
		// The camera screen's views get their surfaces here, as a window would give them.
		Host.createSurfaces(cam.getWindow().getDecorView());
		return cam;
	}

	/** The edit screen on a photo of TOP_QUARTER, taken with the mirror across y at 50. */
	static ActivityController<EditActivity> edit() throws Exception {
		CamActivity cam = camera();
		// Switches the mirror's axis to y, so the photo is mirrored across a horizontal line at
		// 50.
		cam.findViewById(R.id.orientation).performClick();
		Host.frame(cam, TOP_QUARTER);
		cam.findViewById(R.id.take).performClick();
		ActivityController<EditActivity> controller = Host.follow(cam);
		// The test waits until the edit screen sets ready before using it.
		Host.await(() -> controller.get().ready);
		return controller;
	}

	/** The grey level at a fraction of a square image's height. */
	static int greyAt(Bitmap bitmap, double y) {
		// The pictures are grey, so red alone gives the level.
		return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, (int) (bitmap.getHeight() * y)));
	}

	static void assertGrey(int expected, int actual) {
		assertTrue("grey " + actual + ", expected " + expected, Math.abs(expected - actual) < 16);
	}

	@Test
	public void launchShowsTheAdThenOpensTheCamera() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.idle();
		// A running cooldown is the sign that the launch showed an ad.
		assertFalse(AdThrottle.getInstance().isCooldownOver());
		assertEquals(CamActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	static void press(StartActivity start, int button) {
		// Opens a fresh dialog rather than finding the activity's own, so each press gets a dialog
		// with live buttons.
		ConsentGate.show(start);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void consentButtonsAcceptExitAndOpenThePrivacyPolicy() {
		// A network country of de puts the launch in the consent list.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.idle();
		// a first launch waits for the answer
		assertFalse(start.appModel.isConsentDecided());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(start).getNextStartedActivity());
		press(start, DialogInterface.BUTTON_POSITIVE);
		assertTrue(start.appModel.isConsentDecided());
		assertEquals(CamActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		press(start, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Uri.parse(start.getString(R.string.url_privacy)), shadowOf(start).getNextStartedActivity().getData());
		StartActivity other = Robolectric.buildActivity(StartActivity.class).create().get();
		press(other, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(other.isFinishing());
	}

	@Test
	public void cameraShowsTheMirrorAndTakesAPicture() throws Exception {
		CamActivity cam = camera();
		cam.findViewById(R.id.orientation).performClick();
		cam.findViewById(R.id.grid).performClick();
		assertTrue(cam.preview.isGridVisible());
		Bitmap frame = Host.frame(cam, TOP_QUARTER);
		// across y at 50: the bottom half reflects the top half
		assertGrey(30, greyAt(frame, 0.1));
		assertGrey(220, greyAt(frame, 0.4));
		assertGrey(220, greyAt(frame, 0.6));
		assertGrey(30, greyAt(frame, 0.9));
		cam.findViewById(R.id.take).performClick();
		Bundle extras = shadowOf(cam).getNextStartedActivity().getExtras();
		// The back camera, 0, is neither flipped nor rotated.
		assertFalse(extras.getBoolean("flip"));
		assertFalse(extras.getBoolean("rotated"));
		assertEquals(1, extras.getInt("ori"));
		assertEquals(50, extras.getInt("value"));
	}

	@Test
	public void editMovesTheLineBlendsAndSaves() throws Exception {
		EditActivity edit = edit().get();
		File folder = new File(PhotoStorage.getSaveFolder());
		// A plain file where the folder should be makes the save fail, which must show the error
		// toast and keep the screen open.
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		edit.findViewById(R.id.save).performClick();
		Host.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(edit.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Removed so that the second save succeeds.
		folder.delete();

		// the line to a quarter of the height, the blend to 40
		edit.preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, edit.preview.getHeight() / 4, 0));
		edit.onProgressChanged(edit.blendSeekBar, 40, true);
		edit.findViewById(R.id.save).performClick();
		Host.await(edit::isFinishing);
		Bundle extras = shadowOf(edit).getNextStartedActivity().getExtras();
		String fullPath = extras.getString("fullPath");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fullPath));
		Bitmap full = BitmapFactory.decodeFile(fullPath);
		// past the line, the dark reflection mixed with 40% of the original
		assertGrey(30, greyAt(full, 0.1));
		// Light original 220, with 40 percent kept over the reflected dark 30: (220 * 40 + 30 *
		// 60) / 100 = 106.
		assertGrey(106, greyAt(full, 0.4));
		// At 0.9 the reflected index 2 * line - 1 - a is negative and clamps to row 0, which is
		// dark too, so the value is again 106.
		assertGrey(106, greyAt(full, 0.9));
		Bitmap preview = BitmapFactory.decodeFile(extras.getString("previewPath"));
		assertEquals(edit.getResources().getDisplayMetrics().widthPixels, preview.getWidth());
	}

	@Test
	public void savedShowsThePreviewAndShares() throws Exception {
		EditActivity edit = edit().get();
		edit.findViewById(R.id.save).performClick();
		Host.await(edit::isFinishing);
		SavedActivity saved = Host.<SavedActivity>follow(edit).get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.image)).getDrawable()).getBitmap();
		assertEquals(saved.getResources().getDisplayMetrics().widthPixels, shown.getWidth());

		// Sharing to any app wraps an ACTION_SEND, with the file's URI as stream, in a chooser.
		saved.findViewById(R.id.share_any).performClick();
		Intent chooser = shadowOf(saved).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(saved.fullPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// While no app in the Instagram package answers image/jpeg sends, the button only shows a
		// toast; once one is registered, the send is aimed at that package.
		saved.findViewById(R.id.share_instagram).performClick();
		assertEquals(saved.getString(R.string.no_instgram), ShadowToast.getTextOfLatestToast());
		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new android.content.pm.ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		shadowOf(saved.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), instagram);
		saved.findViewById(R.id.share_instagram).performClick();
		send = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", send.getPackage());
	}
}
