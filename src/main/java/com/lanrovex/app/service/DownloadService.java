package com.lanrovex.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** 下载新版本安装包（"updateUrl"），完成后打开安装 */
public class DownloadService extends Service {

	private boolean canceled;

	public class DownloadBinder extends Binder {
		public boolean isCanceled() {
			return canceled;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("updateUrl");
		new Thread() {
			@Override
			public void run() {
				File apk = new File(getExternalFilesDir(null), "update.apk");
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					canceled = true;
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
