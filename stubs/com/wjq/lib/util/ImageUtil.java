// Stand-in for the maker's com.wjq library: a round copy of a bitmap with a coloured border.
package com.wjq.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageUtil {
	public static Bitmap toRoundBitmapWitchBord(Bitmap bitmap, int radius, int borderColor) {
		int size = radius * 2;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, size, size, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(radius, radius, radius, paint);
		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(radius / 20f + 1);
		border.setColor(borderColor);
		canvas.drawCircle(radius, radius, radius - border.getStrokeWidth() / 2, border);
		return out;
	}
}
