/*
 * Decodes a chosen picture at reduced size and records its path for the screen that asked for it.
 */
package com.lanrovex.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrovex.app.InWatchApp;

import java.io.IOException;

/** 选中图片的缩小与交回 */
public class Bimp {

	/** 按 2 的幂缩小到宽高都不超过 1000 像素；该图片路径经 InWatchApp.headPath 交给调用的界面 */
	public static Bitmap revitionImageSize(Context context, String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0)
			throw new IOException("无法读取图片：" + path);
		int i = 0;
		// Finds the smallest power-of-two shift that brings both sides to 1000 or less. For
		// 3000×2000, i becomes 2, giving sample size 4 and 750×500.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000)
			i++;
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// The path is stored only after decoding, and only if the size check passed.
		InWatchApp.headPath = path;
		return bitmap;
	}
}
