/*
 * Holds one square ARGB bitmap whose side is fixed at construction; redraw has Capture fill it and
 * invalidates, so onDraw only copies the last filled bitmap to the top-left corner.
 */
package com.brateren.cc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvavio.lib.Capture;

/**
 * Shows the edit session's preview, a square that Capture renders with the current params.
 */
class EditPreviewView extends View {
	final Bitmap bitmap;

	EditPreviewView(Context context, int size) {
		super(context);
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}

	void redraw() {
		Capture.getPreview(bitmap);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
