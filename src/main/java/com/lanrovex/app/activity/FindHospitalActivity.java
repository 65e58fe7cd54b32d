/*
 * Lists the hospitals of a chosen city. onCreate keeps itself in mInstance and reads the
 * ProvinceCityInfo "info" extra. init then asks EyishengAPI.getHospitalList for that id with the
 * stored "auth" value. meHandler builds HospitalInfo items from the response "list" and shows them
 * through FindHospitalAdapter. Tapping a hospital finishes the doctor, province and city screens,
 * starts a new SelectDoctorActivity with the chosen item, and then finishes this screen.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.adapter.FindHospitalAdapter;
import com.model.HospitalInfo;
import com.model.ProvinceCityInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindHospitalActivity extends Activity {

	private AQuery aq;
	private String mAuth;
	private ArrayList<HospitalInfo> infolist;
	private ProvinceCityInfo info;
	private ListView mListView;

	private static FindHospitalActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_province);
		mInstance = this;
		info = (ProvinceCityInfo) getIntent().getExtras().getSerializable(
				"info");
		init();
	}

	/**
	 * Returns the activity stored by onCreate. When none has been created yet, a plain instance is
	 * made with new and stored instead.
	 */
	public static FindHospitalActivity getInstance() {
		if (mInstance == null)
			synchronized (FindHospitalActivity.class) {
				if (mInstance == null)
					mInstance = new FindHospitalActivity();
			}
		return mInstance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		aq = new AQuery(this);

		aq.id(R.id.text_title).text("请选择医院");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The earlier SelectDoctorActivity and both picker screens are finished first. The
				// new SelectDoctorActivity then replaces them, and pressing back from it does not
				// lead into the picker chain.
				SelectDoctorActivity.getInstance().finish();
				FindProvinceActivity.getInstance().finish();
				FindCityActivity.getInstance().finish();

				Bundle bundle = new Bundle();
				// The bundle carries a HospitalInfo under "info", not the ProvinceCityInfo this
				// screen received.
				bundle.putSerializable("info", infolist.get(position));
				UIUtils.startActivity(FindHospitalActivity.this,
						SelectDoctorActivity.class, bundle);
				// This screen finishes after the start call, so it does not stay under the new
				// SelectDoctorActivity either.
				FindHospitalActivity.this.finish();
			}
		});

		mAuth = ValueStorage.getString("auth");
		infolist = new ArrayList<HospitalInfo>();
		// The city id comes from the received item, and the second argument is passed as an empty
		// string.
		EyishengAPI.getHospitalList(info.getId(), "", mAuth, meHandler);
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				JSONArray list = response.getJSONArray("list");
				// Only "name" and "hospital_id" are read from each entry. A missing key throws and
				// ends parsing, but the entries already added are still shown, because the adapter
				// is built after the catch.
				for (int i = 0; i < list.length(); i++) {
					HospitalInfo info = new HospitalInfo();
					JSONObject data = list.getJSONObject(i);
					info.setName(data.getString("name"));
					info.setHospital_id(data.getString("hospital_id"));
					infolist.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FindHospitalAdapter adapter = new FindHospitalAdapter(
					FindHospitalActivity.this, infolist);
			mListView.setAdapter(adapter);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}
}
