/*
 * Tests of the actions a page can invoke through Pages.exec on WebViewActivity and
 * DoctorSelectWebViewActivity. They check what each action stores in ValueStorage, sends to the
 * stub server, starts or shows. Two tests use RongIMClientWrapper's static connects counter and
 * offline flag to count IM connection attempts. The offline flag is reset in a finally block. The
 * QR-code test starts a local HTTP server that answers 404 to every request.
 */
package com.lanrovex.app.doctor;

import static com.lanrovex.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.DoctorSelectWebViewActivity;
import com.lanrovex.app.activity.ScoreActivity;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import io.rong.imkit.RongIMClientWrapper;
import server.ServerStub;

/** The actions a web page calls on AndroidPlugin. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		disconnect();
	}

	/**
	 * Opens WebViewActivity with the given "index" extra.
	 */
	static Activity page(int index) {
		return Pages.open(WebViewActivity.class, new Intent().putExtra("index", index));
	}

	@Test
	public void getAuthHandsBackTheLoggedInUser() throws Exception {
		login(PHONE, PASSWORD);
		// getAuth returns a JSON array as its message. The test checks fields 0, 1, 3, 6, 8 and 9
		// against the seed patient's stored auth, phone and assigned users.
		JSONArray auth = new JSONArray(Pages.exec(page(6), "getAuth").getMessage());
		assertEquals("patient", auth.getString(0));
		assertEquals(ValueStorage.getString("auth"), auth.getString(1));
		assertEquals(PHONE, auth.getString(3));
		assertEquals("2", auth.getString(6));
		assertEquals("王医生", auth.getString(8));
		assertEquals("3", auth.getString(9));
	}

	@Test
	public void selectDoctorMakesItTheUsersDoctor() throws Exception {
		final String phone = "13909000001";
		// A freshly registered account is used, so the seed patient keeps its own doctor.
		TestSupport.register(phone, "123456");
		login(phone, "123456");
		DoctorListInfo doctor = new DoctorListInfo();
		doctor.setUserid("4");
		Activity a = Pages.open(DoctorSelectWebViewActivity.class, new Intent().putExtra("info", doctor));

		// An unknown doctor id gives a toast and leaves the page open.
		Pages.exec(a, "selectDoctor", "999");
		waitFor(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));

		Pages.exec(a, "selectDoctor", "4");
		// Choosing doctor "4" finishes the page. Its id and name are then held in ValueStorage.
		waitFor(() -> a.isFinishing());
		assertEquals("成功选择医生", ShadowToast.getTextOfLatestToast());
		assertEquals("4", ValueStorage.getString("doctor_id"));
		assertEquals("李医生", ValueStorage.getString("doctor_name"));
	}

	@Test
	public void ratingReachesTheServer() throws Exception {
		login(PHONE, PASSWORD);
		Activity page = page(6);
		Pages.exec(page, "rate", "12", "2", "王医生");
		// The rate action starts ScoreActivity, and the test builds it from that intent.
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		RatingBar rating = (RatingBar) score.findViewById(R.id.room_ratingbar);
		rating.setRating(0);
		// A rating of 0 comes back as 1, so the bar never reports less than one.
		assertEquals(1f, rating.getRating(), 0f);

		rating.setRating(4);
		EditText content = (EditText) score.findViewById(R.id.content);
		content.setText("很耐心");
		int before = ServerStub.rows("score").size();
		((ViewGroup) content.getParent()).getChildAt(3).performClick();
		waitFor(() -> score.isFinishing());
		Map<String, String> row = ServerStub.rows("score").get(before);
		assertEquals("2", row.get("userid"));
		// The score is stored in float form, so a rating of 4 is sent as "4.0".
		assertEquals("4.0", row.get("score"));
		assertEquals("很耐心", row.get("content"));
	}

	@Test
	public void planDateActionsStoreWhatTheHomeTileShows() throws Exception {
		login(PHONE, PASSWORD);
		Activity page = page(243);
		Pages.exec(page, "updateReferralDate", "1767225600");
		// Each date action stores the value it is given, unchanged, under issuing_time. joinInPlan
		// below overwrites it and also sets is_buy to "1".
		assertEquals("1767225600", ValueStorage.getString("issuing_time"));
		Pages.exec(page(244), "joinInPlan", "1769904000");
		assertEquals("1769904000", ValueStorage.getString("issuing_time"));
		assertEquals("1", ValueStorage.getString("is_buy"));
	}

	@Test
	public void changeDoctorOnAnAccountThatIsNoPatientsStoresNothing() throws Exception {
		login(PHONE, PASSWORD);
		Activity page = page(6);
		String user = ValueStorage.getString("user_id");
		// the account the page logs in again is a doctor's (modelid 12)
		ValueStorage.put("user_name", "13800000002");
		ValueStorage.put("user_password", "doctor2");
		// Notes the number of IM connect attempts so far, so the check below shows that none were
		// added.
		int connects = RongIMClientWrapper.connects;
		Pages.exec(page, "changeDoctorSucc");
		waitFor(page::isFinishing);
		// After the new login fails, isLogin is false, user_id is still the patient's and no IM
		// connection was attempted.
		assertFalse(ValueStorage.getBoolean("isLogin"));
		assertEquals(user, ValueStorage.getString("user_id"));
		assertEquals(connects, RongIMClientWrapper.connects);
	}

	@Test
	public void chatConnectAfterChangingDoctorRetriesAFewTimesWhileOffline() throws Exception {
		login(PHONE, PASSWORD);
		Activity page = page(6);
		// While offline is set, connection attempts fail, which brings the retry path into play.
		RongIMClientWrapper.offline = true;
		try {
			int before = RongIMClientWrapper.connects;
			Pages.exec(page, "changeDoctorSucc");
			waitFor(() -> RongIMClientWrapper.connects > before);
			// Moves the clock a minute forward so all delayed retries can run. Exactly four
			// attempts must have been made in total.
			advance(60_000);
			assertEquals(before + 4, RongIMClientWrapper.connects);
		} finally {
			// The flag is static, so it is reset even when an assertion fails. Otherwise later
			// tests would stay offline.
			RongIMClientWrapper.offline = false;
		}
	}

	@Test
	public void qrCodeTheImageServerRefusesIsNotKeptAsSaved() throws Exception {
		// Binds to the loopback address on port 0, so the system picks a free port, read back
		// below.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", ex -> {
			// A length of -1 sends the 404 with no response body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		images.start();
		try {
			Activity page = page(6);
			String url = "http://localhost:" + images.getAddress().getPort() + "/qr/2.png";
			// The arguments are the QR image address on the local server, a page address, a
			// display name and the id that names the saved file.
			Pages.exec(page, "shareQRCode", url, "http://localhost/doctor/2", "王医生", "2");
			Dialog share = ShadowDialog.getLatestDialog();
			// 分享, 保存, 取消
			((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
			waitFor(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
			// After the failed download, no file for id 2 is left in the download folder.
			assertFalse(new File(Environment.getExternalStorageDirectory(), "LanrovexDownload/2.png").exists());
		} finally {
			// Stops the server even when the test fails, freeing its port.
			images.stop(0);
		}
	}
}
