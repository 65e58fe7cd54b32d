/*
 * Tests photo upload on DynamicFragment for a logged-in user. Tapping upload opens the gallery,
 * the picked image is given a label in a dialog, and the test waits until the year list shows a
 * month entry carrying that label. A first pick returned with no data Uri must end in the
 * image-not-found toast. For the real pick, a PNG is written to the app's files and a RoboCursor
 * answers the content Uri with that file's path in the MediaStore DATA column.
 */
package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.fragment.DynamicFragment;
import com.lanrovex.app.view.MonthRec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DynamicPageTest {

	@After
	public void tearDown() {
		// Runs after every test, also a failed one, so the login set up by watchLogin is always
		// followed by this call.
		TestSupport.disconnect();
	}

	@Test
	public void galleryPhotoUploadedWithItsLabelIsListed() throws Exception {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.findViewById(R.id.btn_upload).performClick();
		// An OK result with an empty Intent carries no Uri, which the fragment is expected to
		// report as a missing image.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("本地无法找到该图片！", ShadowToast.getTextOfLatestToast());
		// A second tap is needed because receiveResult above already used up the first request.
		a.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		File photo = new File(a.getFilesDir(), "liver.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The Uri only has to match the one registered with setCursor below; its text is not
		// otherwise used.
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A8");
		RoboCursor row = new RoboCursor();
		// The fragment is expected to turn the Uri into a path by querying the DATA column; the
		// single row returns the PNG written above.
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, row);
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// Picking the image is expected to open the label dialog, which is the latest dialog at
		// this point.
		Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("肝功能");
		label.findViewById(R.id.positive).performClick();
		ExpandableListView years = (ExpandableListView) a.findViewById(R.id.lv_year);
		// The upload finishes asynchronously, so the list is polled until the first month's first
		// entry contains the label.
		TestSupport.waitFor(() -> {
			try {
				return ((MonthRec) years.getExpandableListAdapter().getChild(0, 0)).getName().contains("肝功能");
			} catch (RuntimeException notListedYet) {
				return false;
			}
		});
	}
}
