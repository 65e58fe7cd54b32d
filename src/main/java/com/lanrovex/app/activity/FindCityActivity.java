/*
 * Lists the cities under a chosen province. onCreate stores itself in mInstance and reads the
 * ProvinceCityInfo "info" extra. init then requests EyishengAPI.getCityList with that id and the
 * stored "auth" value. meHandler turns the response "list" array into ProvinceCityInfo items in
 * infolist and shows them through FindProvinceAdapter. Tapping a row passes that item to
 * FindHospitalActivity. The static instance lets FindHospitalActivity finish this screen once a
 * hospital is picked.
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
import com.lanrovex.app.adapter.FindProvinceAdapter;
import com.model.ProvinceCityInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindCityActivity extends Activity {

	private AQuery aq;
	private String mAuth;
	private ArrayList<ProvinceCityInfo> infolist;
	private ProvinceCityInfo info;
	private ListView mListView;

	/**
	 * Set in onCreate, so it refers to the most recently created screen of this class.
	 */
	private static FindCityActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_province);
		mInstance = this;
		// The caller must pass a ProvinceCityInfo under "info". Its id selects the cities, and its
		// name becomes the title in init.
		info = (ProvinceCityInfo) getIntent().getExtras().getSerializable(
				"info");
		init();
	}

	/**
	 * Returns the activity stored by onCreate. When none has been created yet, a plain instance is
	 * made with new and stored instead.
	 */
	public static FindCityActivity getInstance() {
		if (mInstance == null)
			synchronized (FindCityActivity.class) {
				if (mInstance == null)
					mInstance = new FindCityActivity();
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

		aq.id(R.id.text_title).text(info.getName());
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The row position indexes infolist directly; this matches the rows because the
				// same list backs the adapter.
				bundle.putSerializable("info", infolist.get(position));
				UIUtils.startActivity(FindCityActivity.this,
						FindHospitalActivity.class, bundle);
			}
		});

		mAuth = ValueStorage.getString("auth");
		// infolist is created before the request is sent so that meHandler has a list to append
		// to.
		infolist = new ArrayList<ProvinceCityInfo>();
		EyishengAPI.getCityList(info.getId(), mAuth, meHandler);
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				JSONArray list = response.getJSONArray("list");
				// An empty array leaves infolist empty and shows an empty list. A JSONException
				// ends the loop, but the items read so far are still shown, because the adapter is
				// built after the catch.
				for (int i = 0; i < list.length(); i++) {
					ProvinceCityInfo info = new ProvinceCityInfo();
					JSONObject data = list.getJSONObject(i);
					info.setName(data.getString("name"));
					info.setId(data.getString("id"));
					info.setLevel(data.getString("level"));
					info.setPid(data.getString("pid"));

					infolist.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FindProvinceAdapter adapter = new FindProvinceAdapter(
					FindCityActivity.this, infolist);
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
