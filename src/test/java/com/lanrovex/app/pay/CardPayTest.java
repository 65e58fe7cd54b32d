/*
 * Drives card payment screen by screen against ServerStub: cashier, card list, add card, bank
 * picker, SMS code dialog, result and order details. newPatient registers and logs in a new phone
 * number for each test. cardList, addCard and enterSmsCode each take one step, and next checks
 * which screen was started and builds it from the same intent. ServerStub.payment decides whether
 * a payment succeeds and is set back to failing after each test. Some tests set ValueStorage's
 * user_id or call a private response handler through reflection to reach states the normal flow
 * passes too quickly.
 */
package com.lanrovex.app.pay;

import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AddCardActivity;
import com.lanrovex.app.activity.BankCardActivity;
import com.lanrovex.app.activity.CashierActivity;
import com.lanrovex.app.activity.FastPayEntryActivity;
import com.lanrovex.app.activity.FastPayResultActivity;
import com.lanrovex.app.activity.FastPaymentActivity;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.view.SafeCodeDialog;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
	/**
	 * ID_CARD passes the identity check, while badIdNumberRefused uses a number differing only in
	 * its last character; the last four digits of CARD appear in the card list title.
	 */
	private static final String ID_CARD = "11010519491231002X", CARD = "6222020200112233";
	/**
	 * Static, so the count keeps rising across tests in the class and each test gets a different
	 * phone.
	 */
	private static int accounts;
	/** The new patient's phone, also the card's phone that gets the SMS code. */
	private String phone;

	@After
	public void tearDown() {
		// Setting it back to failing keeps a test that allowed payments from letting the next
		// test's payment succeed.
		ServerStub.payment = p -> false;
		TestSupport.disconnect();
	}

	/** A new patient (SMS code, register) logged in through the login screen. */
	private void newPatient() {
		// Seven fixed digits plus four counter digits make an 11-digit number, e.g. counter 0
		// gives 13710000000 and 1 gives 13710000001.
		phone = String.format("1371000%04d", accounts++);
		TestSupport.register(phone, "pay123");
		TestSupport.login(phone, "pay123");
	}

	/**
	 * Building the screen from the started intent carries its extras over; the intent is removed
	 * from the queue, so each call checks the next launch.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** 余额充值 by 快捷支付: the cashier, then the card list. */
	private static FastPaymentActivity cardList(String cash) {
		CashierActivity c = Robolectric.buildActivity(CashierActivity.class).setup().get();
		((EditText) c.findViewById(R.id.cashier_dis)).setText(cash);
		// Selects quick payment before the pay button, which is called directly with a null view.
		c.findViewById(R.id.ll_faster).performClick();
		c.onMyCashButtonClick(null);
		FastPaymentActivity f = next(c, FastPaymentActivity.class);
		TextView title = (TextView) f.findViewById(R.id.bank_title);
		// The title leaves its placeholder only once the server's card list has been applied.
		waitFor(() -> !title.getText().toString().equals("选择银行卡"));
		return f;
	}

	/** From the card list's "添加银行卡": card number, a debit card of the first bank, holder details, then 完成. */
	private AddCardActivity addCard(FastPaymentActivity f, String idCard) {
		f.findViewById(R.id.ll_card).performClick();
		// The popup's last item is used as the add-card entry.
		ListView cards = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		cards.performItemClick(null, cards.getCount() - 1, 0);
		AddCardActivity a = next(f, AddCardActivity.class);
		((EditText) a.findViewById(R.id.card_number)).setText(CARD);
		a.onMyNextButtonClick(null);
		a.findViewById(R.id.card_bank).performClick();
		// The bank picker is started for a result, so the test builds it from that intent and
		// feeds the result back itself.
		Intent pick = shadowOf(a).getNextStartedActivity();
		BankCardActivity b = Robolectric.buildActivity(BankCardActivity.class, pick).setup().get();
		ListView banks = (ListView) b.findViewById(R.id.lv_banks);
		waitFor(() -> banks.getAdapter() != null);
		// The first bank's row is built from the adapter and its cell clicked; paired with a debit
		// card, this gives the label checked in cardPaymentRefusedWhileUnpaid.
		banks.getAdapter().getView(0, null, banks).findViewById(R.id.ll_bank).performClick();
		b.findViewById(R.id.img_btsubmit).performClick();
		// The picker's result code and intent are handed to AddCardActivity by hand, since the two
		// activities were built separately.
		shadowOf(a).receiveResult(pick, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		((EditText) a.findViewById(R.id.name)).setText("李四");
		((EditText) a.findViewById(R.id.identity_card)).setText(idCard);
		((EditText) a.findViewById(R.id.phone_number)).setText(phone);
		a.onMyfinishButtonClick(null);
		return a;
	}

	/** Types the SMS code the server sent into the security code dialog. */
	private void enterSmsCode() {
		// The code dialog appears only after the server answers the card details.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SafeCodeDialog);
		SafeCodeDialog d = (SafeCodeDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.safe_code)).setText(ServerStub.lastCode(phone));
		d.findViewById(R.id.positive).performClick();
	}

	@Test
	public void cardPaymentRefusedWhileUnpaid() {
		newPatient();
		AddCardActivity a = addCard(cardList("50"), ID_CARD);
		assertEquals("储蓄卡    工商银行", ((TextView) a.findViewById(R.id.card_bank)).getText().toString());
		enterSmsCode();
		// With payment left failing, the flow must end in the failure toast.
		waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paidCardShowsResultAndOrderDetails() {
		newPatient();
		ServerStub.payment = p -> true;
		AddCardActivity a = addCard(cardList("50"), ID_CARD);
		enterSmsCode();
		// peek leaves the intent in place so next can take and check it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		FastPayResultActivity r = next(a, FastPayResultActivity.class);
		assertEquals("支付成功", ((TextView) r.findViewById(R.id.text_title)).getText().toString());
		r.onMyDetailsButtonClick(null);
		FastPayEntryActivity e = next(r, FastPayEntryActivity.class);
		TextView order = (TextView) e.findViewById(R.id.order_num);
		// The order details load asynchronously, so the number is waited for.
		waitFor(() -> order.getText().toString().startsWith("订单号：M"));
		// 50 yuan paid shows as 50 coupons.
		assertEquals("50张健康券", ((TextView) e.findViewById(R.id.buy_num)).getText().toString());
		assertEquals("50元", ((TextView) e.findViewById(R.id.total_num)).getText().toString());
	}

	/** Back on the card list (e.g. from adding a card), pay tapped before the list has come again. */
	@Test
	public void payTappedBeforeCardsArriveAsksForACard() {
		TestSupport.startServer();
		// This user id is expected to have no cards, so the list shows the add-card title.
		ValueStorage.put("user_id", "nocard");
		ActivityController<FastPaymentActivity> screen = Robolectric.buildActivity(FastPaymentActivity.class,
				new Intent().putExtra("cash", "30")).setup();
		TextView title = (TextView) screen.get().findViewById(R.id.bank_title);
		waitFor(() -> title.getText().toString().equals("添加银行卡"));
		// Brings the screen back as if returning from another one; the pay tap follows at once,
		// with no wait for the list.
		screen.pause().resume();
		screen.get().onMyCashButtonClick(null);
		assertEquals("请先添加银行卡！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardTypeTappedBeforeBanksArriveListsThemOnceThere() {
		TestSupport.startServer();
		// Only create runs, and the card type is tapped straight away before the bank list has
		// arrived.
		BankCardActivity b = Robolectric.buildActivity(BankCardActivity.class).create().get();
		b.findViewById(R.id.ll_xin).performClick();
		ListView banks = (ListView) b.findViewById(R.id.lv_banks);
		waitFor(() -> banks.getAdapter().getCount() > 0);
	}

	/** A paid answer without refNo still opens the result page, from the new card and from a listed one. */
	@Test
	public void paidAnswerWithoutRefNoShowsResult() throws Exception {
		TestSupport.startServer();
		ValueStorage.put("user_id", "norefno");
		AddCardActivity a = Robolectric.buildActivity(AddCardActivity.class, new Intent().putExtra("cash", "30")).setup().get();
		((TextView) a.findViewById(R.id.card_bank)).setText("储蓄卡    工商银行");
		// The answer has a success code but no refNo field; the result page must open anyway.
		handler(a, "mPayeHandler").onSuccess(new JSONObject("{data: {respCode: 'C000000000'}}"));
		next(a, FastPayResultActivity.class);
		FastPaymentActivity f = Robolectric.buildActivity(FastPaymentActivity.class, new Intent().putExtra("cash", "30")).setup().get();
		handler(f, "mPayeHandler").onSuccess(new JSONObject("{data: {respCode: 'C000000000'}}"));
		next(f, FastPayResultActivity.class);
	}

	/**
	 * Reads a private handler field by reflection; renaming the field makes this throw
	 * NoSuchFieldException.
	 */
	private static JsonHttpResponseHandler handler(Activity screen, String name) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (JsonHttpResponseHandler) f.get(screen);
	}

	@Test
	public void badIdNumberRefused() {
		newPatient();
		// The one-character change to the ID makes the check fail before any SMS code is asked
		// for.
		addCard(cardList("50"), "110105194912310021");
		assertEquals("身份证校验失败，请检查后重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addedCardListedNextTime() {
		newPatient();
		ServerStub.payment = p -> true;
		addCard(cardList("20"), ID_CARD);
		enterSmsCode();
		String user = ValueStorage.getString("user_id", "");
		// The server's card list is polled until the saved card is there, so the second visit is
		// sure to find it.
		waitFor(() -> TestSupport.call(h -> EyishengAPI.getBankCardList(user, phone, h)).optJSONArray("data").length() > 0);
		FastPaymentActivity again = cardList("30");
		assertEquals("工商银行(尾号2233)", ((TextView) again.findViewById(R.id.bank_title)).getText().toString());
		// The bank logo must come from the ICBC drawable resource.
		assertEquals(R.drawable.icbc_icon, shadowOf(again.findViewById(R.id.bank_img).getBackground()).getCreatedFromResId());
	}
}
