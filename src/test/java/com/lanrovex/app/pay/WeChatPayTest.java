/*
 * Tests a WeChat payment that fails, from the cashier through PayActivity to WXPayEntryActivity.
 * Each screen is built from the intent the previous one started, and the final screen must show
 * only its failure view with a wx order number.
 */
package com.lanrovex.app.pay;

import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.CashierActivity;
import com.lanrovex.app.activity.PayActivity;
import com.lanrovex.app.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	@After
	public void tearDown() {
		TestSupport.disconnect();
	}

	@Test
	public void weChatPaymentShowsFailure() {
		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		CashierActivity c = Robolectric.buildActivity(CashierActivity.class).setup().get();
		((EditText) c.findViewById(R.id.cashier_dis)).setText("30");
		c.findViewById(R.id.ll_wechat).performClick();
		// The handler is called directly with a null view.
		c.onMyCashButtonClick(null);
		Intent pay = shadowOf(c).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// PayActivity starts the WeChat result screen asynchronously, so the test waits until an
		// intent is queued.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);

		WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		// Of the three states, only fail must become visible.
		waitFor(() -> w.findViewById(R.id.fail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, w.findViewById(R.id.sucess).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.normal).getVisibility());
		assertEquals(true, ((TextView) w.findViewById(R.id.order_num)).getText().toString().startsWith("订单号：wx"));
	}
}
