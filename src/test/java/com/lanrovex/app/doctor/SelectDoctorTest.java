/*
 * Drives the doctor-choosing screen against the server stub: searching by name and by hospital
 * with paging, walking the province, city and hospital lists down to one hospital's doctors, and
 * opening a doctor's web page from a row. Loads finish asynchronously, so each check waits through
 * waitFor on what the list adapter holds. Screens are chained by taking the Intent the previous
 * screen started and opening it with Pages.open, which also finishes a Cordova page's load. The
 * expected names and ids are the ones the stub serves or that a test adds itself.
 */
package com.lanrovex.app.doctor;

import static com.lanrovex.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.DoctorSelectWebViewActivity;
import com.lanrovex.app.activity.FindCityActivity;
import com.lanrovex.app.activity.FindHospitalActivity;
import com.lanrovex.app.activity.FindProvinceActivity;
import com.lanrovex.app.activity.SelectDoctorActivity;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.EyishengAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.ServerStub;

/** Choosing a doctor: search and paging, by region, a row opening the doctor's page. */
@RunWith(RobolectricTestRunner.class)
public class SelectDoctorTest {

	/**
	 * Robolectric's getNextStartedActivity removes the Intent it returns, so each started screen
	 * can be followed only once; if nothing was started, i is null and the getComponent call
	 * throws a NullPointerException.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Pages.open(cls, i);
	}

	/**
	 * Once a ListView has headers or footers, its adapter is a HeaderViewListAdapter; unwrapping
	 * it leaves only the data rows, so counts and indexes here skip those extra rows.
	 */
	static ListAdapter rows(ListView lv) {
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
	}

	/**
	 * Gives the nicknames in display order, or an empty list while the adapter is still unset,
	 * which listed takes to mean not loaded yet.
	 */
	static List<String> doctors(SelectDoctorActivity a) {
		List<String> names = new ArrayList<>();
		ListAdapter rows = rows((ListView) a.findViewById(R.id.lv_news));
		for (int i = 0; rows != null && i < rows.getCount(); i++) names.add(((DoctorListInfo) rows.getItem(i)).getNickname());
		return names;
	}

	/**
	 * Returns only after the first page of doctors has arrived.
	 */
	static SelectDoctorActivity listed(SelectDoctorActivity a) {
		waitFor(() -> !doctors(a).isEmpty());
		return a;
	}

	/** Taps the row showing this text in a region or hospital list. */
	static void pick(Activity a, String name) {
		// Each row view is cast to TextView, so the list must show plain text rows; every row
		// whose text matches is clicked, not just the first.
		ListView lv = (ListView) a.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((android.widget.TextView) lv.getAdapter().getView(i, null, lv)).getText().toString()))
				lv.performItemClick(null, i, i);
	}

	@Test
	public void searchListsMatchesAndPages() throws Exception {
		// The 25 doctors added at hospital 909 are more than the page size of 20, which leaves 5
		// for a second page.
		login(PHONE, PASSWORD);
		for (int i = 0; i < 25; i++)
			ServerStub.addUser(new JSONObject().put("userid", "d" + i).put("username", "1380100" + (1000 + i)).put("modelid", "12")
					.put("nickname", "医生" + i).put("realname", "分页医生" + i).put("icon", "/img/d.png").put("hospital_id", "909")
					.put("hospital", "分页医院").put("profession", "眼科"));
		ActivityController<SelectDoctorActivity> screen = Robolectric.buildActivity(SelectDoctorActivity.class).setup();
		SelectDoctorActivity a = listed(screen.get());
		EditText input = (EditText) a.findViewById(R.id.serch_input);

		// coming back to the list with text typed but not searched keeps the list as it was
		input.setText("分页医生");
		// Pausing and resuming plays leaving the screen and coming back while the field still
		// holds unsearched text.
		screen.pause().resume();
		call(h -> EyishengAPI.getDoctorList("", "", "", "20", "1", "", h));
		// 20 rows is one full page of the unfiltered list, not the typed text's matches.
		assertEquals(20, doctors(a).size());

		// The name search for "王" must narrow the list to exactly one doctor.
		input.setText("王");
		a.findViewById(R.id.search_view_tv).performClick();
		waitFor(() -> doctors(a).equals(List.of("王建国")));

		advance(600);
		// This switches the search to hospital names, so "分页医院" matches all 25 added doctors, of
		// which the first page shows 20.
		a.findViewById(R.id.expense_hos).performClick();
		input.setText("分页医院");
		a.findViewById(R.id.search_view_tv).performClick();
		waitFor(() -> doctors(a).size() == 20);
		ListView lv = (ListView) a.findViewById(R.id.lv_news);
		// lv.getAdapter() is the wrapped adapter here, so its last position is the row past the
		// data rows; tapping it loads page two, 20 + 5 = 25, and index 24 must be the last doctor
		// added.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> doctors(a).size() == 25);
		assertEquals("分页医生24", doctors(a).get(24));
	}

	@Test
	public void regionCityHospitalListsThatHospitalsDoctors() {
		login(PHONE, PASSWORD);
		SelectDoctorActivity list = listed(Robolectric.buildActivity(SelectDoctorActivity.class).setup().get());
		list.findViewById(R.id.search_doc).performClick();
		// Each pick starts the next list: province, then city, then hospital, then a doctor list
		// for that hospital.
		FindProvinceActivity province = next(list, FindProvinceActivity.class);
		pick(province, "北京市");
		FindCityActivity city = next(province, FindCityActivity.class);
		pick(city, "北京城区");
		FindHospitalActivity hospital = next(city, FindHospitalActivity.class);
		pick(hospital, "北京协和医院");

		SelectDoctorActivity chosen = listed(next(hospital, SelectDoctorActivity.class));
		assertEquals(List.of("王建国"), doctors(chosen));
		// All four earlier screens must have finished, so going back from the new list does not
		// return through the chain.
		assertTrue(list.isFinishing() && province.isFinishing() && city.isFinishing() && hospital.isFinishing());
	}

	@Test
	public void doctorRowOpensThatDoctorsPage() {
		login(PHONE, PASSWORD);
		SelectDoctorActivity a = listed(Robolectric.buildActivity(SelectDoctorActivity.class).setup().get());
		ListView lv = (ListView) a.findViewById(R.id.lv_news);
		// indexOf gives -1 when the name is missing, and getView(-1) then fails rather than
		// clicking a wrong row.
		int row = doctors(a).indexOf("李思远");
		rows(lv).getView(row, null, lv).findViewById(R.id.slt_doc_rl).performClick();

		DoctorSelectWebViewActivity page = next(a, DoctorSelectWebViewActivity.class);
		// The page route ends with the doctor's id, 4, followed by "true".
		assertEquals("file:///android_asset/www/index.html#/tab/me/doctor-selected/4/true", Pages.url(page));
	}
}
