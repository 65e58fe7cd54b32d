// Stand-in for the Baidu map SDK (served only as native AARs): a marker image (a drawable resource or a bitmap drawn from a view).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public void recycle() {
		if (bitmap != null)
			bitmap.recycle();
	}
}
