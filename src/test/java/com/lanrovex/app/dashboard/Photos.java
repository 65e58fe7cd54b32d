package com.lanrovex.app.dashboard;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** A small PNG in the app's files, standing for a photo on the device. */
final class Photos {
	private Photos() {
	}

	static String file(Context context, String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
