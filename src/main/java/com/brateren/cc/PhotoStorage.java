/*
 * Only builds the path of a MirrorCamera folder in the shared Pictures directory; nothing here
 * creates the folder.
 */
package com.brateren.cc;

import android.os.Environment;

import java.io.File;

class PhotoStorage {
	/**
	 * The app's folder under the public Pictures directory.
	 */
	static String getSaveFolder() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(pictures, "MirrorCamera").getAbsolutePath();
	}
}
