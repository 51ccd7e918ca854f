/*
 * Surface view that shows a processed, square camera preview. The camera fills two callback
 * buffers, and onPreviewFrame queues each filled buffer. A FrameWorker thread renders the buffer
 * through Capture.frame into the bitmap not currently shown, publishes it via readyIndex, requests
 * a redraw and returns the buffer to the camera. onDraw scales the published bitmap to the view
 * height, centres it horizontally and can overlay corner marks. surfaceCreated allocates the
 * buffers and starts the worker before preview. surfaceDestroyed stops the worker and drops the
 * buffers, and setCamera reuses those buffers for a new camera.
 */
package com.brateren.cc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvavio.lib.Capture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * setCamera and the worker's buffer return both lock this view, so the worker's null check and
	 * addCallbackBuffer see one consistent camera.
	 */
	volatile Camera camera;
	boolean flipped, rotated, gridVisible, previewing;
	SurfaceHolder surfaceHolder, sourceHolder;
	Camera.Size previewSize;
	int density, bufferSize;
	Paint gridPaint;
	Rect srcRect, dstRect;
	Bitmap[] frameBitmaps;
	/**
	 * Index of the bitmap onDraw shows. It stays -1 until the first frame is rendered, and
	 * afterwards the worker renders into the other bitmap.
	 */
	volatile int readyIndex = -1;
	List<byte[]> buffers;

	class Frame {
		int kind;
		byte[] data;
		long timestamp;
	}

	/**
	 * Holds at most two messages, so offer drops a frame rather than block the camera callback;
	 * true makes waiting threads take turns in order.
	 */
	BlockingQueue<Frame> frameQueue = new ArrayBlockingQueue<CameraPreview.Frame>(2, true);
	Thread worker;

	void setGridColor(int color) {
		gridPaint.setColor(color);
		invalidate();
	}

	void enqueueFrame(int kind, byte[] data) {
		Frame msg = new Frame();
		msg.kind = kind;
		msg.data = data;
		// The queue-time timestamp is what Capture.frame later receives.
		msg.timestamp = System.currentTimeMillis();
		try {
			frameQueue.offer(msg);
		} catch (Exception e) {
			Log.e("CamView", "offer", e);
		}
	}

	void setCamera(Camera camera) {
		synchronized (this) {
			this.camera = camera;
			if (this.camera != null) {
				try {
					camera.setPreviewDisplay(sourceHolder);
					camera.setPreviewCallbackWithBuffer(this);
					// The two buffers allocated in surfaceCreated are handed to the new camera;
					// display orientation is 270 when rotated, otherwise 90.
					for (int i = 0; i < 2; ++i) {
						camera.addCallbackBuffer(buffers.get(i));
					}
					camera.setDisplayOrientation(rotated ? 270 : 90);
					camera.startPreview();
				} catch (Exception e) {
					Log.e("CamView", "setCamera", e);
				}
			}
		}
	}

	void setFlipped(boolean v) {
		flipped = v;
	}

	boolean isGridVisible() {
		return gridVisible;
	}

	/**
	 * Compares references, not contents, and a null argument always gives false.
	 */
	boolean isOwnBuffer(byte[] bufferref) {
		if (bufferref != null) {
			for (int i = 0; i < 2; ++i) {
				if (bufferref == buffers.get(i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clearing first means a quit message left behind by stopWorker cannot end the new thread at
	 * once.
	 */
	void startWorker() {
		frameQueue.clear();
		worker = new Thread(new FrameWorker());
		worker.start();
	}

	void setRotated(boolean v) {
		rotated = v;
	}

	/**
	 * Pending frames are cleared so the quit message (kind 9) fits in the two-slot queue and is
	 * taken next; it is only sent while the thread is alive.
	 */
	void stopWorker() {
		frameQueue.clear();
		if (worker != null && worker.isAlive()) {
			enqueueFrame(9, null);
		}
	}

	void setGridVisible(boolean _gridVisible) {
		gridVisible = _gridVisible;
		invalidate();
	}

	public CameraPreview(Context activity, Camera camera, Camera.Size previewSize, int bufferSize, SurfaceHolder sourceHolder, int density) {
		super(activity);
		setWillNotDraw(false);
		this.sourceHolder = sourceHolder;
		this.camera = camera;
		this.previewSize = previewSize;
		this.bufferSize = bufferSize;
		this.density = density;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Both bitmaps are square, with side equal to the preview height, so a 1280x720 preview
		// gives two 720x720 bitmaps.
		int captureSize = previewSize.height;
		frameBitmaps = new Bitmap[2];
		frameBitmaps[0] = Bitmap.createBitmap(captureSize, captureSize, Bitmap.Config.ARGB_8888);
		frameBitmaps[1] = Bitmap.createBitmap(captureSize, captureSize, Bitmap.Config.ARGB_8888);
		dstRect = new Rect();
		srcRect = new Rect();
		gridPaint = new Paint();
		gridPaint.setColor(Color.WHITE);
		// Stroke is 2px at 160 dpi and scales with density; at 480 dpi it is 6.
		gridPaint.setStrokeWidth(density * 2 / DisplayMetrics.DENSITY_DEFAULT);
	}

	// renders queued preview frames into the two bitmaps alternately until a quit message (9) arrives
	class FrameWorker implements Runnable {
		@Override
		public void run() {
			boolean quit = false;
			while (!quit) {
				try {
					Frame msg = frameQueue.take();
					switch (msg.kind) {
					case 1: {
						// Render into the bitmap that is not on screen; the first frame, with
						// readyIndex -1, goes into bitmap 0.
						int index = (readyIndex == 0 ? 1 : 0);
						Bitmap bitmap = frameBitmaps[index];
						// onDraw locks the same bitmap, so it cannot draw it while Capture.frame
						// is writing.
						synchronized (bitmap) {
							Capture.frame(previewSize.width, previewSize.height, msg.timestamp, msg.data, bitmap, flipped, rotated);
						}
						// The index is published only after rendering has finished, and then the
						// UI thread is asked to redraw.
						readyIndex = index;
						postInvalidate();
						synchronized (CameraPreview.this) {
							if (camera != null) {
								// The buffer goes back to the camera only after rendering, so the
								// camera cannot overwrite data that is still being read.
								camera.addCallbackBuffer(msg.data);
							}
						}
						break;
					}
					case 9:
						quit = true;
						break;
					}
				} catch (Exception e) {
					// Any exception breaks the loop and ends the thread; only startWorker creates
					// a new one.
					Log.e("CamView", "CaptureDriver", e);
					break;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the worker has published a frame.
		if (camera == null || frameBitmaps == null || readyIndex < 0) {
			return;
		}
		Bitmap bitmap = frameBitmaps[readyIndex];
		synchronized (bitmap) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			if (w > 0 || h > 0) {
				srcRect.left = srcRect.top = 0;
				srcRect.right = w;
				srcRect.bottom = h;
				dstRect.top = 0;
				dstRect.bottom = getHeight();
				// Scales to the view height and keeps the aspect ratio. A 720 square bitmap in a
				// 1080x1080 view gives px 1080 and left 0, while a view 1080 wide and 900 tall
				// gives px 900 and left 90.
				int px = w * getHeight() / h;
				dstRect.left = (getWidth() - px) / 2;
				dstRect.right = dstRect.left + px;
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			}
		}
		if (gridVisible) {
			// Eight segments form brackets at the corners of a square reaching size px from the
			// centre, each arm size/2 long; size is 20px at 160 dpi and 60px at 480 dpi.
			int size = density * 20 / DisplayMetrics.DENSITY_DEFAULT;
			float cx = getWidth() / 2, cy = getHeight() / 2;
			float[] pts = new float[] {
					cx - size, cy - size, cx - size / 2.0f, cy - size,
					cx - size, cy - size, cx - size, cy - size / 2.0f,
					cx + size, cy - size, cx + size / 2.0f, cy - size,
					cx + size, cy - size, cx + size, cy - size / 2.0f,
					cx - size, cy + size, cx - size / 2.0f, cy + size,
					cx - size, cy + size, cx - size, cy + size / 2.0f,
					cx + size, cy + size, cx + size / 2.0f, cy + size,
					cx + size, cy + size, cx + size, cy + size / 2.0f
			};
			canvas.drawLines(pts, gridPaint);
		}
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		// Frames that arrive once the camera is cleared are ignored.
		if (frame == null || this.camera == null) {
			return;
		}
		enqueueFrame(1, frame);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(sourceHolder);
				camera.setPreviewCallbackWithBuffer(this);
				// Fresh buffers of the constructor's bufferSize are allocated on every surface
				// creation.
				buffers = new ArrayList<byte[]>(2);
				for (int i = 0; i < 2; ++i) {
					byte[] buffer = new byte[bufferSize];
					buffers.add(buffer);
				}
				for (int i = 0; i < 2; ++i) {
					camera.addCallbackBuffer(buffers.get(i));
				}
				// The worker starts before preview so it is already waiting on the queue when the
				// first frame arrives.
				startWorker();
				camera.setDisplayOrientation(rotated ? 270 : 90);
				camera.startPreview();
				previewing = true;
			} catch (Exception e) {
				Log.e("CamView", "Start preview", e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewing = false;
		stopWorker();
		if (camera != null) {
			camera.stopPreview();
		}
		if (buffers != null) {
			buffers.clear();
			buffers = null;
		}
	}

	public boolean isPreviewing() {
		return previewing;
	}
}
