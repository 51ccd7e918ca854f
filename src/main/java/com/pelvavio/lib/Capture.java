/*
 * Bridges Java to a native library that handles YUV frames, bitmaps and JPEG data; the static
 * initializer loads the shared libraries once, and every method is a static native whose work
 * happens in the loaded code, with no state kept on the Java side.
 */
package com.pelvavio.lib;

import android.graphics.Bitmap;

import com.brateren.cc.CaptureParams;

public class Capture {

    static {
        // Loaded before Capture so the shared C++ runtime it links against is already present when
        // Capture is loaded.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Capture");
    }

    public static native void onCreate(Object context, Object resources, String path);
    public static native void onResume();
    public static native void onPause();

    public static native void setParams(CaptureParams captureParams);
    public static native int frame(int width, int height, long timestamp, byte[] yuvBuffer, Bitmap bitmap, boolean flipped, boolean rotated);
    public static native int getPreview(Bitmap bitmap);
    public static native int save(String fullPath, boolean flip, boolean rotated, String previewPath, int previewWidth);

    public static native void setJpeg(byte[] jpegBuffer, int jpegBufferSize);
    public static native void cancel();

    public static native void play(String filePath);
    public static native void beginEdit(int side, int jpegQuality, int dpi, boolean flip, boolean rotated);
    public static native void endEdit();
}
