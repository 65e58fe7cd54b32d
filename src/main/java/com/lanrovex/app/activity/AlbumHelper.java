/*
 * Queries the device's external image store and groups the results by album display name, in the
 * order each album first appears in the cursor. A single shared instance holds the ContentResolver
 * that init stores.
 */
package com.lanrovex.app.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanrovex.app.data.model.ImageBucket;
import com.lanrovex.app.data.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 读取本机图片，按相册分组 */
public class AlbumHelper {
	private static AlbumHelper instance;
	/**
	 * Null until init is called, so init must come before getImagesBucketList.
	 */
	private ContentResolver cr;

	public static AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** 本机全部图片，每个相册一组 */
	public List<ImageBucket> getImagesBucketList() {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor yields an empty list instead of buckets.
		if (cur == null)
			return new ArrayList<ImageBucket>();
		while (cur.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			// The thumbnail path is the full image path itself.
			item.thumbnailPath = item.imagePath;
			// Buckets are keyed by display name, so two folders with the same name share one
			// bucket.
			ImageBucket bucket = buckets.get(cur.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cur.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucket.bucketName, bucket);
			}
			bucket.imageList.add(item);
			bucket.count++;
		}
		cur.close();
		// The count equals the size of imageList, because both change together for each row.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
