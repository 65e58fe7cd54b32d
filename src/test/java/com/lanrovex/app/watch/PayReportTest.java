/*
 * Tests the payment report list. A new account makes one quick card payment through the API, with
 * the stub told to accept payments. The account then logs in and the list must show two records.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.PayReportActivity;
import com.lanrovex.app.network.EyishengAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class PayReportTest {

	@After
	public void tearDown() {
		// Resets the stub's payment rule to return false, so the true set in the test does not
		// reach later tests.
		ServerStub.payment = p -> false;
		TestSupport.disconnect();
	}

	@Test
	public void listsPaymentRecords() throws Exception {
		String phone = "13911000006", uid = Watch.newAccount(phone);
		// The stub accepts every payment during this test.
		ServerStub.payment = p -> true;
		// The order reply supplies merOrderId and phoneToken for quickPay. quickPay also needs the
		// last SMS code the stub sent to this phone.
		JSONObject order = call(h -> EyishengAPI.quickMessage(phone, uid, "测试", "110101198001010011", "6222020000000000",
				"01020000", "", "", "88", phone, true, false, h)).getJSONObject("data");
		call(h -> EyishengAPI.quickPay(order.optString("merOrderId"), phone, uid, "测试", "110101198001010011", "6222020000000000",
				"01020000", "88", phone, ServerStub.lastCode(phone), order.optString("phoneToken"), true, false, "", "", h));
		TestSupport.watchLogin(phone, Watch.PASSWORD); // a new account's first login opens the profile wizard
		// The second login reaches the normal screens with the account's data.
		TestSupport.watchLogin(phone, Watch.PASSWORD);

		PayReportActivity a = Robolectric.buildActivity(PayReportActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Two records are expected; row 1 must be typed 刷卡.
		assertEquals(2, list.getAdapter().getCount());
		TextView type = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tx_type);
		assertEquals("刷卡", type.getText().toString());
	}
}
