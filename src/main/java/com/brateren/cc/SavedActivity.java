/*
 * Result screen after a save. It shows the preview decoded from previewPath and has two share
 * buttons that send the full JPEG as a file Uri through an ACTION_SEND chooser, one of them
 * limited to Instagram. Each resume flags an interstitial as due through markAdShown, so a later
 * unforced showInterstitialIfDue can show one.
 */
package com.brateren.cc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class SavedActivity extends BaseActivity implements View.OnClickListener {
	String fullPath, previewPath;
	BitmapDrawable previewDrawable;

	Uri fileUri() {
		return Uri.fromFile(new File(fullPath));
	}

	/**
	 * Looks among activities that accept image/jpeg sends for the Instagram package and pins the
	 * intent to it; if none matches, a toast is shown and nothing is sent.
	 */
	void shareToInstagram() {
		Intent instagramIntent = new Intent(android.content.Intent.ACTION_SEND);
		instagramIntent.setType("image/jpeg");
		boolean instagramInstalled = false;
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(instagramIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName != null && packageName.equals("com.instagram.android")) {
				instagramInstalled = true;
				instagramIntent.setPackage(packageName);
				break;
			}
		}
		if (!instagramInstalled) {
			showToast(R.string.no_instgram);
		} else {
			instagramIntent.putExtra(Intent.EXTRA_STREAM, fileUri());
			startActivity(Intent.createChooser(instagramIntent, getResources().getString(R.string.prompt_share)));
		}
	}

	void shareAny() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, fileUri());
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.prompt_share)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_instagram:
			shareToInstagram();
			logButton("share_instagram");
			break;
		case R.id.share_any:
			shareAny();
			logButton("share_any");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved);
		Bundle extras = getIntent().getExtras();
		// Both paths come from the extras set by EditActivity.openSavedScreen.
		fullPath = extras.getString("fullPath");
		previewPath = extras.getString("previewPath");
		Button share = (Button) findViewById(R.id.share_instagram);
		share.setOnClickListener(this);
		share = (Button) findViewById(R.id.share_any);
		share.setOnClickListener(this);
		// decodeFile returns null when the file cannot be decoded; the drawable is created either
		// way.
		Bitmap preview = BitmapFactory.decodeFile(previewPath, null);
		previewDrawable = new BitmapDrawable(getResources(), preview);
		ImageView iv = (ImageView) findViewById(R.id.image);
		iv.setImageDrawable(previewDrawable);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting the flag on every resume re-arms it, even after a shown ad has cleared it.
		markAdShown();
	}
}
