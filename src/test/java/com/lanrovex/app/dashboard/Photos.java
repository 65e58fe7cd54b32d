/*
 * Helpers that put small PNG files into the media store for tests that pick images. add inserts a
 * media row, then writes a 64×48 PNG to the file path that the row reports. path reads that file
 * path back from a media uri.
 */
package com.lanrovex.app.dashboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Small PNGs taken into the device's media store, standing for camera photos. */
final class Photos {
	/**
	 * Static helpers only, so the class is never instantiated.
	 */
	private Photos() {
	}

	static Uri add(Context context, String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Places the row under DCIM/Camera/, next to camera photos.
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The file is written where the DATA column of the new row points. mkdirs creates any
		// missing folders first.
		File f = new File(path(context, uri));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return uri;
	}

	/**
	 * Reads the DATA column of the row behind the uri. The result of moveToFirst is not checked,
	 * so the uri must name an existing row.
	 */
	static String path(Context context, Uri uri) {
		try (Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}
}
