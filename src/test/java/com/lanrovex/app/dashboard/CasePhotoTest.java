package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.PatientCaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CasePhotoTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void galleryPhotoUploadedWithItsLabelIsListedUnderItsMonth() throws Exception {
		DashboardTest.watchLogin();
		PatientCaseActivity cases = Robolectric.buildActivity(PatientCaseActivity.class).setup().get();
		cases.findViewById(R.id.btn_upload).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(cases).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		Uri picked = Photos.add(cases, "case.png");
		shadowOf(cases).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		android.app.Dialog label = ShadowDialog.getLatestDialog();
		((EditText) label.findViewById(R.id.content)).setText("血常规");
		label.findViewById(R.id.positive).performClick();
		ExpandableListView years = (ExpandableListView) cases.findViewById(R.id.lv_year);
		TestSupport.waitFor(() -> years.getExpandableListAdapter() != null && years.getExpandableListAdapter().getGroupCount() == 1
				&& "血常规".equals(((com.lanrovex.app.view.MonthRec) years.getExpandableListAdapter().getChild(0, 0)).getName().get(0)));
	}
}
