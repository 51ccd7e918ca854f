/*
 * Once a preview frame exists, takePicture synchronously passes only the jpeg callback that frame
 * as JPEG, unlike Camera's asynchronous capture.
 */
package stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device: Robolectric's ShadowCamera, whose takePicture hands the JPEG
 * callback a real photo, the last preview frame delivered through invokePreviewCallback.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
	@RealObject
	Camera camera;
	byte[] lastFrame;

	@Override
	public void invokePreviewCallback(byte[] data) {
		lastFrame = data;
		super.invokePreviewCallback(data);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (lastFrame == null) {
			super.takePicture(shutter, raw, jpeg);
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(ShadowCapture.argb(lastFrame, size.width, size.height), size.width, size.height,
				Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
