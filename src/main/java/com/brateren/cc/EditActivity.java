/*
 * Edit screen for a captured image. It reads flip, rotation, orientation and a starting value from
 * the intent, pushes value, orientation and blend to Capture.setParams, and redraws an
 * EditPreviewView as the user touches the preview or moves the blend slider. onResume adds a new
 * preview and runs Capture.beginEdit on a background thread; ready becomes true only after that
 * returns, and input is ignored until then. Saving runs Capture.save off the UI thread behind a
 * non-cancelable progress dialog, then opens SavedActivity with both paths and finishes. onDestroy
 * calls Capture.endEdit.
 */
package com.brateren.cc;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelvavio.lib.Capture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * previewSize is the side of the square preview in pixels, set by resizeContainers; it stays 0
	 * if resizing throws.
	 */
	int previewSize, orientation;
	boolean flip, rotated;
	EditPreviewView preview;
	/**
	 * Gates touches, slider changes and the save button. It is false from onResume until beginEdit
	 * completes, and again after onPause.
	 */
	boolean ready;
	FrameLayout previewContainer;
	CaptureParams params = new CaptureParams();
	SeekBar blendSeekBar;
	int value, blend;

	/**
	 * rv is the result of Capture.save. Any nonzero value shows an error toast and keeps the user
	 * on this screen.
	 */
	void onSaveFinished(int rv, final String fullPath, final String previewPath) {
		dismissDialog("progress");
		if (rv != 0) {
			showToast(R.string.msg_save_error);
		} else {
			// The file is scanned first so it appears in media listings, and the parameters are
			// logged before this activity finishes.
			CamApplication.getInstance().scanMedia(fullPath);
			openSavedScreen(fullPath, previewPath);
			sendParams();
			finish();
		}
	}

	/**
	 * Names are local time to the second, so two saves within the same second get the same path.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	void openSavedScreen(String fullPath, String previewPath) {
		Intent intent = new Intent(this, SavedActivity.class);
		Bundle b = new Bundle();
		b.putString("fullPath", fullPath);
		b.putString("previewPath", previewPath);
		intent.putExtras(b);
		startActivity(intent);
	}

	void showDialog(final String tag) {
		DialogFragment newFragment = null;
		if (tag == "progress") {
			newFragment = new ProgressDialogFragment();
			newFragment.setCancelable(false);
		}
		if (newFragment != null) {
			newFragment.show(getFragmentManager(), tag);
		}
	}

	void dismissDialog(final String tag) {
		// Finds the dialog by tag, so it still works after the activity is recreated;
		// dismissAllowingStateLoss lets it run after state has been saved.
		DialogFragment oldFragment = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
		if (oldFragment != null) {
			oldFragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * Copies the three fields into the one reused CaptureParams object; call it after changing
	 * value, orientation or blend and before redrawing.
	 */
	void pushParams() {
		params.mValue = value;
		params.mOri = orientation;
		params.mBlend = blend;
		Capture.setParams(params);
	}

	void updatePreview() {
		if (preview != null) {
			preview.redraw();
		}
	}

	void startSave() {
		showDialog("progress");
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveInBackground();
			}
		}).start();
	}

	/**
	 * Runs on the thread from startSave, and the result is posted back because onSaveFinished
	 * touches dialogs and starts activities.
	 */
	void saveInBackground() {
		String folderPath = PhotoStorage.getSaveFolder();
		new File(folderPath).mkdirs();
		final String fullPath = String.format("%s/%s.jpg", folderPath, dateFormat.format(new Date()));
		// The preview copy has a fixed name in a private work folder, so each save overwrites the
		// previous one.
		File folder = getDir("work", Context.MODE_PRIVATE);
		folder.mkdirs();
		final String previewPath = String.format("%s/%s", folder.getAbsolutePath(), "preview.jpg");
		int width = getResources().getDisplayMetrics().widthPixels;
		// write the final bitmap
		final int result = Capture.save(fullPath, flip, rotated, previewPath, width);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onSaveFinished(result, fullPath, previewPath);
			}
		});
	}

	void sendParams() {
		// Orientation 1, value 50 and blend 30 are logged as o1;v50;b30.
		logParams(String.format("o%d;v%d;b%d", orientation, value, blend));
	}

	void resizeContainers() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		try {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
			View bottomContainer = findViewById(R.id.bottom_container);
			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
			// The side is the smaller of the screen width and the height left above the bottom
			// bar. A 1080x1920 screen with a 600px bar gives 1080, and a 1080x1600 screen gives
			// 1000. The overlay container gets the same size.
			int side = dm.heightPixels - bottomParams.height;
			if (side >= dm.widthPixels) {
				lp.width = lp.height = dm.widthPixels;
			} else {
				lp.height = side;
				lp.width = side;
			}
			previewContainer.setLayoutParams(lp);
			View c = findViewById(R.id.center_overlay_container);
			FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams) c.getLayoutParams();
			lpc.width = lp.width;
			lpc.height = lp.height;
			c.setLayoutParams(lpc);
			previewSize = lp.width;
		} catch (Exception e) {
			// A layout whose params are not of the expected types ends up here, and previewSize
			// keeps its earlier value.
			Log.e("Edit", "resizeContainers", e);
		}
	}

	@Override
	public void onClick(View v) {
		if (ready) {
			switch (v.getId()) {
			case R.id.save:
				startSave();
				logButton("save");
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		Bundle extras = getIntent().getExtras();
		// Intent extras set the starting state; a saved state then overrides value and restores
		// blend.
		if (extras != null) {
			flip = extras.getBoolean("flip");
			rotated = extras.getBoolean("rotated");
			orientation = extras.getInt("ori");
			value = extras.getInt("value");
		}
		if (savedInstanceState != null) {
			value = savedInstanceState.getInt("value");
			blend = savedInstanceState.getInt("blend");
		}
		// Pushed before the slider and preview exist, so Capture starts from the restored values.
		pushParams();
		blendSeekBar = (SeekBar) findViewById(R.id.blend);
		blendSeekBar.setOnSeekBarChangeListener(this);
		// setProgress from code reports fromUser as false, so onProgressChanged ignores it.
		blendSeekBar.setProgress(blend);
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		previewContainer = (FrameLayout) findViewById(R.id.preview_container);
		resizeContainers();
		loadBanner();
	}

	@Override
	public void onDestroy() {
		Capture.endEdit();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		ready = false;
		// The preview view is thrown away on pause, and onResume builds a new one.
		previewContainer.removeView(preview);
		preview = null;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && ready) {
			if (seekBar == blendSeekBar) {
				blend = progress;
				pushParams();
				updatePreview();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissDialog("progress");
		ready = false;
		// previewSize was set by resizeContainers in onCreate.
		preview = new EditPreviewView(this, previewSize);
		previewContainer.addView(preview);
		preview.setOnTouchListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If this throws, ready stays false and the screen ignores all input until the
					// next resume.
					Capture.beginEdit(previewSize, 70, displayMetrics.densityDpi, flip, rotated);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updatePreview();
							ready = true;
						}
					});
				} catch (Exception e) {
					Log.e("Edit", "start editing", e);
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("value", value);
		outState.putInt("blend", blend);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (preview != null && ready && v == preview) {
			// The touch position becomes the new value through the shared touchValue rule, using
			// the orientation from the intent.
			value = touchValue(preview, event, orientation);
			pushParams();
			updatePreview();
			return true;
		}
		return false;
	}
}
