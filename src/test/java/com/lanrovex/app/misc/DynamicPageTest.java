package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DynamicPageTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void cameraPhotoUploadedWithItsLabelIsListed() throws Exception {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.findViewById(R.id.btn_pictures).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor row = a.getContentResolver().query(shot, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File photo = new File(row.getString(0));
		row.close();
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("肝功能");
		label.findViewById(R.id.positive).performClick();
		ExpandableListView years = (ExpandableListView) a.findViewById(R.id.lv_year);
		TestSupport.waitFor(() -> {
			try {
				return ((MonthRec) years.getExpandableListAdapter().getChild(0, 0)).getName().contains("肝功能");
			} catch (RuntimeException notListedYet) {
				return false;
			}
		});
	}
}
