/*
 * Application object that stores itself in a static field and creates the shared AppModel, so
 * activities reach the model through getInstance(); it also asks the media scanner to index new
 * files.
 */
package com.brateren.cc;

import android.app.Application;
import android.media.MediaScannerConnection;

public class CamApplication extends Application {
	AppModel model;
	static CamApplication instance;

	public static CamApplication getInstance() {
		return instance;
	}

	public void scanMedia(String path) {
		MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
	}

	AppModel getModel() {
		return model;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		model = new AppModel(this);
	}
}
