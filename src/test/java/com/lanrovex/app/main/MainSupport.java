package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.startServer;
import static com.lanrovex.app.TestSupport.waitFor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.fragment.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


/** Steps shared by the main-screen tests. */
final class MainSupport {
	private MainSupport() {
	}

	static Fragment tab(WorkBenchActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/** Opens the main screen and waits until the carousel is loaded and the Home tab shown. */
	static WorkBenchActivity open() {
		startServer();
		WorkBenchActivity a = Robolectric.buildActivity(WorkBenchActivity.class).setup().get();
		waitFor(() -> tab(a) instanceof HomeFragment);
		return a;
	}

	/** Registers a new patient account and returns its password. */
	static String newAccount(String phone) {
		TestSupport.register(phone, "123456");
		return "123456";
	}

	/** The gallery app's side: an image file and the content Uri a pick returns for it. */
	static Uri galleryImage(File dir) throws IOException {
		final File file = new File(dir, "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { file.getPath() });
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return Uri.parse("content://gallery/images/1");
	}
}
