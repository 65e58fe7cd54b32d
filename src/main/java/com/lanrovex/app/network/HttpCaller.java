package com.lanrovex.app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载：先查硬盘缓存（应用 cache 目录下的 DiskLruCache），没有则下载进缓存，再解码显示。
 * 下载完成后用 tag 在父视图中找回 ImageView（列表项可能已被复用）；tag 为 null 时直接设置给传入的 ImageView。
 */
public class HttpCaller {

	private DiskLruCache mDiskLruCache;
	private final Set<BitmapWorkerTask> taskCollection = new HashSet<BitmapWorkerTask>();

	public HttpCaller(Context context) {
		try {
			// Cache version 1, one value per entry, capped at 10 MB; if opening fails, the field
			// stays null.
			mDiskLruCache = DiskLruCache.open(new File(context.getCacheDir(), "bitmap"), 1, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public DiskLruCache getmDiskLruCache() {
		return mDiskLruCache;
	}

	/** 后三个标志参数各调用方固定传 "0"/"1"，与 6 参数形式的加载相同 */
	public void loadBitmaps(ImageView imageView, String url, View parent, String tag, String a, String b, String c) {
		// Forwards to the six-argument form, dropping the last argument.
		loadBitmaps(imageView, url, parent, tag, a, b);
	}

	public void loadBitmaps(ImageView imageView, String url, View parent, String tag, String a, String b) {
		// A null or empty URL returns at once, and the view keeps its current image.
		if (url == null || url.equals("")) {
			return;
		}
		Bitmap bitmap = getBitmapFromDiskCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, parent, tag);
		taskCollection.add(task);
		task.execute(url);
	}

	public Bitmap getBitmapFromDiskCache(String url) {
		try {
			DiskLruCache.Snapshot snapShot = mDiskLruCache.get(hashKeyForDisk(url));
			if (snapShot != null) {
				InputStream in = snapShot.getInputStream(0);
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String hashKeyForDisk(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving a 32-character key. If MD5
			// is unavailable, the key falls back to the decimal String.hashCode.
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			// Any status other than 200 counts as failure and nothing is written.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			return copy(conn.getInputStream(), outputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public boolean downloadUrlToStreamFromFile(String path, OutputStream outputStream) {
		try {
			return copy(new FileInputStream(path), outputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} finally {
			in.close();
			out.close();
		}
	}

	/** 取使图片不超过 maxNumOfPixels 像素、短边不小于 minSideLength（-1 不限）的 2 的幂采样率 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth, h = options.outHeight;
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int size = upper < lower ? lower : (maxNumOfPixels == -1 && minSideLength == -1 ? 1
				: minSideLength == -1 ? lower : upper);
		int sample = 1;
		while (sample < size) {
			sample <<= 1;
		}
		// For a 4000x3000 image with no side limit and 1,000,000 pixels, lower is ceil(sqrt(12)) =
		// 4, so size and the result are both 4. Sizes above 8 round up to a multiple of 8 instead,
		// so 10 gives 16.
		return size <= 8 ? sample : (size + 7) / 8 * 8;
	}

	public void fluchCache() {
		try {
			mDiskLruCache.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAllTasks() {
		for (BitmapWorkerTask task : taskCollection) {
			// cancel(false) does not interrupt a running download, but a cancelled task skips
			// onPostExecute, so it never sets an image.
			task.cancel(false);
		}
		taskCollection.clear();
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private final View parent;
		private final String tag;

		BitmapWorkerTask(ImageView imageView, View parent, String tag) {
			this.imageView = imageView;
			this.parent = parent;
			this.tag = tag;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			try {
				String key = hashKeyForDisk(url);
				// The download is skipped when the key is already cached. edit returns null while
				// another edit of the same key is open; this task then only reads whatever is
				// cached.
				if (mDiskLruCache.get(key) == null) {
					DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					if (editor != null) {
						OutputStream out = editor.newOutputStream(0);
						boolean ok = url.startsWith("file://") ? downloadUrlToStreamFromFile(url.substring(7), out)
								: downloadUrlToStream(url, out);
						if (ok) {
							editor.commit();
						} else {
							editor.abort();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return getBitmapFromDiskCache(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			taskCollection.remove(this);
			// With a tag, the view is looked up again under parent, so a reused row whose tag has
			// changed is not given this bitmap. Without a tag, the original ImageView is used.
			View target = tag == null ? imageView : parent.findViewWithTag(tag);
			if (bitmap != null && target instanceof ImageView) {
				((ImageView) target).setImageBitmap(bitmap);
			}
		}
	}
}
