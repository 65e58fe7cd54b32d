/*
 * Exercises the case-photo tab of the main screen: choosing a picture from the gallery or taking
 * one with the camera, labelling it in a dialog, uploading it, and finding it listed under the
 * current month. The screen is driven by clicks, and each activity result is handed back by hand
 * through Robolectric's ShadowActivity, playing the gallery or camera app. Each test registers its
 * own phone number so its uploads appear only in that account's list. Media answers the MediaStore
 * call that the camera path needs.
 */
package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.login;
import static com.lanrovex.app.TestSupport.waitFor;
import static com.lanrovex.app.main.MainSupport.galleryImage;
import static com.lanrovex.app.main.MainSupport.newAccount;
import static com.lanrovex.app.main.MainSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.PhotoDetailActivity;
import com.lanrovex.app.activity.WorkBenchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MedicalFragmentTest {

	@After
	public void tearDown() {
		// Runs after every test, even a failed one.
		TestSupport.disconnect();
	}

	/** The TextView under root that shows text, or null. */
	static TextView find(View root, String text) {
		// A depth-first search that checks the root before its children and returns the first
		// exact match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void photoUploadedWithALabelAppearsUnderItsMonth() throws Exception {
		String phone = "13970000701";
		login(phone, newAccount(phone));
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_medical).performClick();
		waitFor(() -> a.findViewById(R.id.btn_upload) != null);
		a.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult none = shadowOf(a).getNextStartedActivityForResult();
		// An OK result with no data must raise the "cannot find image" toast and not upload
		// anything.
		shadowOf(a).receiveResult(none.intent, Activity.RESULT_OK, new Intent());
		assertEquals("本地无法找到该图片！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The second tap must request ACTION_GET_CONTENT; galleryImage answers with a content Uri
		// whose provider returns the file's path in the DATA column.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(a.getCacheDir())));

		// After a pick the label dialog is the latest one shown; its positive button starts the
		// upload under that label.
		Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("血常规");
		label.findViewById(R.id.positive).performClick();
		View root = a.findViewById(R.id.lv_year);
		waitFor(() -> find(root, "血常规") != null);
		// Calendar.MONTH counts from 0, so 1 is added: in March it gives 2, and the header must
		// show "3".
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		assertEquals(month, ((TextView) root.findViewById(R.id.tv_month)).getText().toString());

		((ViewGroup) find(root, "血常规").getParent()).findViewById(R.id.image).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
		waitFor(() -> ((ImageView) photo.findViewById(R.id.img_photo)).getDrawable() != null);
	}

	/** The system's media provider, as far as a camera request with a file Uri needs it: its file is scanned under the same Uri. */
	static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations return no data and change no rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
	}

	@Test
	public void cameraPhotoIsUploadedAndThenRemoved() throws Exception {
		// Storage state and the MediaStore provider are both set up before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		String phone = "13970000704";
		login(phone, newAccount(phone));
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_medical).performClick();
		waitFor(() -> a.findViewById(R.id.btn_pictures) != null);
		a.findViewById(R.id.btn_pictures).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The camera Intent's EXTRA_OUTPUT names the file the photo goes to; the test plays the
		// camera app by writing a 64 by 48 PNG there and returning OK with no data.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("B超");
		label.findViewById(R.id.positive).performClick();
		// The photo file still exists while its upload runs and is gone once the labelled photo is
		// listed, so the screen deletes it after uploading.
		assertTrue(photo.exists());
		waitFor(() -> find(a.findViewById(R.id.lv_year), "B超") != null);
		assertFalse(photo.exists());
	}
}
