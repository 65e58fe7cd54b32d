/*
 * Tests of uploading a case photo picked from the gallery. The upload button starts an
 * ACTION_GET_CONTENT request. The test answers it with a real image from the media store, labels
 * it in a dialog and waits for the upload toast and for the photo under its month. A gallery
 * answer that carries no data gives a toast instead.
 */
package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.PatientCaseActivity;
import com.lanrovex.app.view.MonthRec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CasePhotoTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		TestSupport.disconnect();
	}

	@Test
	public void galleryPhotoUploadedWithItsLabelIsListedUnderItsMonth() throws Exception {
		DashboardTest.watchLogin();
		PatientCaseActivity cases = Robolectric.buildActivity(PatientCaseActivity.class).setup().get();
		cases.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(cases).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// Photos.add writes a real PNG behind the returned uri, so the screen can resolve the uri
		// to a file that exists.
		Uri picked = Photos.add(cases, "case.png");
		shadowOf(cases).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// Receiving the picked image opens the label dialog. The positive button then uploads the
		// photo with the text typed into it.
		android.app.Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("血常规");
		label.findViewById(R.id.positive).performClick();
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		ExpandableListView years = (ExpandableListView) cases.findViewById(R.id.lv_year);
		// The month list fills only after the upload and the reload that follows, so the test
		// polls until it has one month. The first entry's name must also contain the label.
		TestSupport.waitFor(() -> monthsListed(years) == 1
				&& ((MonthRec) years.getExpandableListAdapter().getChild(0, 0)).getName().contains("血常规"));
	}

	@Test
	public void galleryAnswerWithoutAPictureShowsAToast() {
		DashboardTest.watchLogin();
		PatientCaseActivity cases = Robolectric.buildActivity(PatientCaseActivity.class).setup().get();
		cases.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(cases).getNextStartedActivityForResult();
		// An OK result whose intent has no data uri.
		shadowOf(cases).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		assertEquals("本地无法找到该图片！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns 0 while the year list has no adapter yet. Otherwise it builds the child view at
	 * group 0, child 0 and counts the entries of the month list inside it.
	 */
	private static int monthsListed(ExpandableListView years) {
		if (years.getExpandableListAdapter() == null)
			return 0;
		ListView months = (ListView) years.getExpandableListAdapter().getChildView(0, 0, true, null, years).findViewById(R.id.lv_month);
		return months.getAdapter().getCount();
	}
}
