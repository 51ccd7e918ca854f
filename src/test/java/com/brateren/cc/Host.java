/*
 * Test helper behind JobsTest, RulesTest and Launch, doing what a device and window would. device
 * registers a back and a front camera with Robolectric and resets the AdThrottle singleton. follow
 * builds whichever activity was started last, and createSurfaces fires surfaceCreated on every
 * SurfaceView in it. frame feeds a synthetic NV21 frame to the camera's preview callback and uses
 * await to poll until CameraPreview moves readyIndex.
 */
package com.brateren.cc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start and the tests: the device (a back and a front camera), the
 * window's surface callbacks, scenes before the lens, and following started activities.
 */
class Host {
	static void device() {
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			// The facing value doubles as the camera id, so camera 0 is the back one and camera 1
			// the front one.
			ShadowCamera.addCameraInfo(facing, info);
		}
		// AdThrottle is one shared instance, so each test starts from the same throttle state.
		AdThrottle.getInstance().setLastShownTime(0);
		AdThrottle.getInstance().setShown(false);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's background threads, running the main looper meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms give the work about five seconds before the assertion fails; idling
		// between polls lets callbacks posted to the main looper run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Builds the activity that `from` started last, as Android would, with its window's surfaces. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(
				(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		createSurfaces(controller.get().getWindow().getDecorView());
		idle();
		return controller;
	}

	static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** A scene before the lens as an NV21 preview frame: dark inside the rectangle, light elsewhere. */
	static byte[] scene(Camera.Size size, Rect dark) {
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 makes U and V zero once their offset is removed, so every pixel is grey; the Y loop
		// then sets its level, 30 or 220.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (dark.contains(x, y) ? 30 : 220);
			}
		}
		return nv21;
	}

	/** Puts a scene before the camera screen's lens and returns the frame that its preview shows. */
	static Bitmap frame(CamActivity cam, Rect dark) throws InterruptedException {
		CameraPreview preview = cam.preview;
		// The index before the frame, so the wait ends only once the preview publishes a new one.
		int before = preview.readyIndex;
		((ShadowCamera) Shadow.extract(cam.camera)).invokePreviewCallback(scene(cam.size, dark));
		await(() -> preview.readyIndex != before);
		return preview.frameBitmaps[preview.readyIndex];
	}
}
