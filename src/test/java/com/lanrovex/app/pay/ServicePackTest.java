/*
 * Tests the service pack list and the pack details page for a doctor passed in the intent. Each
 * test logs in through watchLogin and waits for the list to hold its three packs. One test checks
 * that joining shows the confirmation dialog. Another replaces the token handler by reflection to
 * force a failure. A third drives the details WebView and joinIn from a thread other than the main
 * one. After each test the connection is closed.
 */
package com.lanrovex.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.ServicePackActivity;
import com.lanrovex.app.activity.ServicePackDetailsActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.view.ServicePackDialog;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ServicePackTest {

	@After
	public void tearDown() {
		// Runs after every test, so no login or connection carries into the next one.
		TestSupport.disconnect();
	}

	@Test
	public void packJoinedWithDoctor() {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		DoctorListInfo doctor = new DoctorListInfo();
		doctor.setUserid("2");
		doctor.setNickname("王医生");
		// The doctor, change flag 0 and address are the extras the list screen reads; withDoctor()
		// builds the same intent.
		Intent intent = new Intent().putExtra("doctorinfo", doctor).putExtra("change", "0").putExtra("address", "北京市");
		ServicePackActivity a = Robolectric.buildActivity(ServicePackActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// The adapter is set asynchronously, so the test waits until it exists and holds three
		// rows.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Clicks row 0 with no row view; the joined pack's title is checked below.
		list.performItemClick(null, 0, 0);
		// The dialog shows only after the join request answers, so the test waits for it.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServicePackDialog && ShadowDialog.getLatestDialog().isShowing());
		ServicePackDialog done = (ServicePackDialog) ShadowDialog.getLatestDialog();
		assertEquals("已加入乙肝方案", ((TextView) done.findViewById(R.id.title)).getText().toString());
		// a dialog made without a listener closes on either button
		ServicePackDialog plain = new ServicePackDialog(a);
		plain.show();
		plain.findViewById(R.id.negative).performClick();
		assertFalse(plain.isShowing());

		// The positive button of the join dialog leads to the work bench.
		done.findViewById(R.id.positive).performClick();
		assertEquals(WorkBenchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The intent used by the other two tests: doctor 2, change 0 and address 北京市.
	 */
	private static Intent withDoctor() {
		DoctorListInfo doctor = new DoctorListInfo();
		doctor.setUserid("2");
		doctor.setNickname("王医生");
		return new Intent().putExtra("doctorinfo", doctor).putExtra("change", "0").putExtra("address", "北京市");
	}

	@Test
	public void tokenErrorEndsJoinWithMessage() throws Exception {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		ServicePackActivity a = Robolectric.buildActivity(ServicePackActivity.class, withDoctor()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// the token request answers with a server error code
		Field f = ServicePackActivity.class.getDeclaredField("mTokenHandler");
		f.setAccessible(true);
		JsonHttpResponseHandler token = (JsonHttpResponseHandler) f.get(a);
		JSONObject serverError = new JSONObject("{code: 500}");
		f.set(a, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				token.onSuccess(serverError);
			}
		});

		list.performItemClick(null, 0, 0);
		// Taken right after the click, so this is the loading dialog the failed join must dismiss.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> "用户验证失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	@Test
	public void detailsPageJoinsAndSendsOtherSitesToBrowser() throws Exception {
		TestSupport.watchLogin(TestSupport.PHONE, TestSupport.PASSWORD);
		ServicePackDetailsActivity a = Robolectric.buildActivity(ServicePackDetailsActivity.class,
				withDoctor().putExtra("code", "100001")).setup().get();
		WebView page = (WebView) a.findViewById(R.id.notices_webview);
		// Kept so the test can check that the outside link did not replace the plan page.
		String plan = shadowOf(page).getLastLoadedUrl();

		// a link to another site opens in the browser, not in the page
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/");
		// The outside link must go to an ACTION_VIEW intent for the browser.
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.example.com/"), browser.getData());
		assertEquals(plan, shadowOf(page).getLastLoadedUrl());

		// the page's 加入 calls joinIn on the WebView's bridge thread
		Throwable[] error = {null};
		// joinIn is called from a separate thread, as a WebView JavaScript bridge would call it.
		// Any throwable is captured so it can be asserted instead of being lost on that thread.
		Thread bridge = new Thread(() -> {
			try {
				a.joinIn();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		bridge.start();
		// Waits for joinIn to return before checking for an error.
		bridge.join();
		assertNull(error[0]);
		// The dialog is posted later, so the test waits until it shows.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServicePackDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("已加入乙肝方案", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}
}
