package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brateren.cc.CaptureParams;
import com.pelvavio.lib.Capture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Replaces the native Capture library (libCapture) under Robolectric: the mirror effect of
 * CaptureParams on camera frames and on the photo being edited, done in Java. Loads no library.
 */
@Implements(value = Capture.class, isInAndroidSdk = false)
public class ShadowCapture {
	static int value, ori, blend, quality;
	static byte[] jpeg;
	/** The photo being edited, upright and square, and its preview-sized copy. */
	static Bitmap edit, editPreview;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setParams(CaptureParams params) {
		value = params.mValue;
		ori = params.mOri;
		blend = params.mBlend;
	}

	@Implementation
	protected static int frame(int width, int height, long timestamp, byte[] nv21, Bitmap bitmap, boolean flipped,
			boolean rotated) {
		bitmap.setPixels(effect(square(argb(nv21, width, height), width, height, flipped, rotated), height), 0, height,
				0, 0, height, height);
		return 0;
	}

	@Implementation
	protected static void setJpeg(byte[] jpegBuffer, int size) {
		jpeg = Arrays.copyOf(jpegBuffer, size);
	}

	@Implementation
	protected static void beginEdit(int side, int jpegQuality, int dpi, boolean flip, boolean rotated) {
		Bitmap photo = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (photo == null) {
			throw new IllegalStateException("No photo to edit");
		}
		int w = photo.getWidth(), h = photo.getHeight(), n = Math.min(w, h);
		edit = Bitmap.createBitmap(square(pixels(photo), w, h, flip, rotated), n, n, Bitmap.Config.ARGB_8888);
		editPreview = Bitmap.createScaledBitmap(edit, side, side, true);
		quality = jpegQuality;
	}

	@Implementation
	protected static int getPreview(Bitmap bitmap) {
		if (editPreview == null) {
			return 1;
		}
		int n = editPreview.getWidth();
		bitmap.setPixels(effect(pixels(editPreview), n), 0, n, 0, 0, n, n);
		return 0;
	}

	@Implementation
	protected static int save(String fullPath, boolean flip, boolean rotated, String previewPath, int previewWidth) {
		if (edit == null) {
			return 1;
		}
		int n = edit.getWidth();
		Bitmap result = Bitmap.createBitmap(effect(pixels(edit), n), n, n, Bitmap.Config.ARGB_8888);
		try {
			write(result, fullPath);
			write(Bitmap.createScaledBitmap(result, previewWidth, previewWidth, true), previewPath);
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	@Implementation
	protected static void endEdit() {
		edit = editPreview = null;
	}

	static void write(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	static int[] pixels(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	/** An NV21 image (full-size Y plane, then interleaved V and U at half size) as ARGB pixels. */
	static int[] argb(byte[] nv21, int w, int h) {
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int uv = w * h + (y / 2) * w + (x & ~1);
				int l = nv21[y * w + x] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(l + (1436 * v >> 10)), g = clamp(l - (352 * u + 731 * v >> 10)), b = clamp(l + (1815 * u >> 10));
				px[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return px;
	}

	static int clamp(int c) {
		return Math.max(0, Math.min(255, c));
	}

	/**
	 * The centred square of a w x h landscape image, turned upright (90 degrees clockwise, 270 when
	 * rotated) and mirrored left-right when flipped.
	 */
	static int[] square(int[] px, int w, int h, boolean flip, boolean rotated) {
		int n = Math.min(w, h), ox = (w - n) / 2, oy = (h - n) / 2;
		int[] out = new int[n * n];
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int sx = rotated ? n - 1 - y : y, sy = rotated ? x : n - 1 - x;
				out[y * n + (flip ? n - 1 - x : x)] = px[(oy + sy) * w + ox + sx];
			}
		}
		return out;
	}

	/**
	 * The mirror on an n x n square: past the line at value percent along the axis, the reflection of
	 * the part before it, with blend percent of the original mixed back in.
	 */
	static int[] effect(int[] px, int n) {
		int[] out = px.clone();
		int line = n * value / 100;
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int a = ori == 0 ? x : y, r = Math.max(0, 2 * line - 1 - a);
				if (a >= line) {
					int reflected = px[ori == 0 ? y * n + r : r * n + x], original = px[y * n + x], mixed = 0;
					for (int shift = 0; shift < 32; shift += 8) {
						int o = original >>> shift & 0xff, m = reflected >>> shift & 0xff;
						mixed |= (o * blend + m * (100 - blend)) / 100 << shift;
					}
					out[y * n + x] = mixed;
				}
			}
		}
		return out;
	}
}
