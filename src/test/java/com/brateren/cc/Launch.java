/*
 * Walks the app from the launcher intent: it builds StartActivity, then follows each started
 * activity in turn until one starts nothing, printing every screen's leaf views with id and text.
 * If that last screen is the camera, one synthetic frame is fed so the preview has a picture
 * before the decor view is drawn to a PNG.
 */
package com.brateren.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The app's start, as Android runs it: CamApplication, the launcher activity, then each activity
 * that is started. Prints each screen with the texts of its views and writes the last one to
 * target/screen.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		// Log output, such as the ad and analytics lines, goes to the console alongside the
		// screens.
		ShadowLog.stream = System.out;
		Host.device();
		Activity screen = Robolectric.buildActivity(StartActivity.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.brateren.cc")).setup().get();
		print(screen);
		Host.idle();
		// peek leaves the intent in place for Host.follow, which takes it.
		while (shadowOf(screen).peekNextStartedActivity() != null) {
			screen = Host.follow(screen).get();
			print(screen);
		}
		if (screen instanceof CamActivity) {
			// a scene before the lens: its lower left quarter dark, upright the top left one
			Host.frame((CamActivity) screen, new Rect(0, 240, 320, 480));
			Host.idle();
		}
		View window = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen written to target/screen.png");
	}

	static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// Groups are only walked, so only leaf views are printed.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
		System.out.println("  " + view.getClass().getSimpleName() + id + text);
	}
}
