/*
 * Drives the camera screen. onResume opens the camera at cameraId and stacks a SurfaceView and a
 * CameraPreview in the container. Touches and the orientation button update value and orientation
 * and push them to Capture. A taken picture's JPEG is handed to Capture before EditActivity starts
 * with the same settings as extras. onPause takes down everything onResume built, so camera and
 * preview belong to one resume at a time.
 */
package com.brateren.cc;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvavio.lib.Capture;

/**
 * The camera screen: the live preview with the mirror, whose picture opens the edit screen.
 */
public class CamActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		Camera.PictureCallback {
	Camera camera;
	/** Camera 0 is the back one. */
	int cameraId;
	Camera.Size size;
	FrameLayout container;
	CameraPreview preview;
	CaptureParams params = new CaptureParams();
	/**
	 * orientation is 0 or 1 and becomes mOri; value is the line's percentage along that axis,
	 * starting at 50, the middle.
	 */
	int orientation, value = 50;

	static boolean isFront(int id) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	void pushParams() {
		params.mValue = value;
		params.mOri = orientation;
		// The camera screen always sends a blend of 0, so its preview shows the reflection alone.
		params.mBlend = 0;
		Capture.setParams(params);
	}

	/**
	 * Opens the next camera with the same preview size; the front one is flipped and rotated.
	 */
	void switchCamera() {
		if (Camera.getNumberOfCameras() > 1) {
			try {
				preview.setCamera(null);
				camera.release();
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				camera = Camera.open(cameraId);
				Camera.Parameters parameters = camera.getParameters();
				// The old preview size is kept so the buffer size worked out in onResume still
				// fits; if the next camera refuses it, setParameters throws and the catch leaves
				// the preview with no camera until the next resume.
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
				boolean front = isFront(cameraId);
				preview.setFlipped(front);
				preview.setRotated(front);
				preview.setCamera(camera);
			} catch (Exception e) {
				Log.e("Cam", "switch camera", e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take:
			// The shutter only fires while the preview runs; otherwise the click is only logged.
			if (preview.isPreviewing()) {
				camera.takePicture(null, null, this);
			}
			logButton("take");
			break;
		case R.id.switch_camera:
			switchCamera();
			logButton("switch_camera");
			break;
		case R.id.grid:
			preview.setGridVisible(!preview.isGridVisible());
			logButton("grid");
			break;
		case R.id.orientation:
			orientation = 1 - orientation;
			pushParams();
			logButton("orientation");
			break;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The photo reaches the edit screen through Capture, not the intent; only the flags and
		// settings go as extras.
		Capture.setJpeg(data, data.length);
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("flip", preview.flipped);
		intent.putExtra("rotated", preview.rotated);
		intent.putExtra("ori", orientation);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch event, moves included, updates value and pushes it at once; returning true
		// keeps the rest of the gesture coming here.
		value = touchValue(v, event, orientation);
		pushParams();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam);
		container = (FrameLayout) findViewById(R.id.camera_container);
		for (int id : new int[] { R.id.take, R.id.switch_camera, R.id.grid, R.id.orientation }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * The camera draws into a plain SurfaceView; CameraPreview, on top of it, shows the processed
	 * frames.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			camera = Camera.open(cameraId);
			size = camera.getParameters().getPreviewSize();
			// NV21 uses 12 bits a pixel, so a 640x480 preview needs 640 * 480 * 12 / 8 = 460800
			// bytes a frame.
			int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
			SurfaceView source = new SurfaceView(this);
			preview = new CameraPreview(this, camera, size, bufferSize, source.getHolder(), displayMetrics.densityDpi);
			boolean front = isFront(cameraId);
			preview.setFlipped(front);
			preview.setRotated(front);
			preview.setOnTouchListener(this);
			// The camera's SurfaceView goes in first, so CameraPreview is drawn above it.
			container.addView(source);
			container.addView(preview);
		} catch (Exception e) {
			Log.e("Cam", "open camera", e);
		}
		// Outside the try, so Capture gets the current settings even when the camera fails to
		// open.
		pushParams();
		tryShowInterstitial();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the views destroys CameraPreview's surface, which stops its worker and the
		// preview. The camera is cleared from the view before it is released, so the worker
		// hands no buffer to a released camera.
		container.removeAllViews();
		try {
			preview.setCamera(null);
			camera.release();
		} catch (Exception e) {
			Log.e("Cam", "release camera", e);
		}
	}
}
