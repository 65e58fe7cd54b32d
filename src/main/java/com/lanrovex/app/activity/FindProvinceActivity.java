/*
 * First step of the location picker. init asks EyishengAPI.getCityList for the fixed id "1" with
 * the stored "auth" value. meHandler turns the response "list" into ProvinceCityInfo items, shown
 * through FindProvinceAdapter. Tapping a row hands that item to FindCityActivity, whose rows lead
 * on to FindHospitalActivity. onCreate stores the screen in mInstance so that FindHospitalActivity
 * can finish it once a hospital is picked.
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
import com.wjq.lib.util.L;
import com.wjq.lib.util.ValueStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindProvinceActivity extends Activity {

	private AQuery aq;
	private String mAuth;
	private ArrayList<ProvinceCityInfo> infolist;
	private ListView mListView;
	/**
	 * Assigned in onCreate; FindHospitalActivity reads it through getInstance to close this
	 * screen.
	 */
	private static FindProvinceActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_province);
		mInstance = this;
		init();
	}

	/**
	 * Returns the activity stored by onCreate. When none has been created yet, a plain instance is
	 * made with new and stored instead.
	 */
	public static FindProvinceActivity getInstance() {
		if (mInstance == null)
			synchronized (FindProvinceActivity.class) {
				if (mInstance == null)
					mInstance = new FindProvinceActivity();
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

		aq.id(R.id.text_title).text("请选择城市");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes infolist, which is the same list that backs the adapter, so
				// the tapped row and the sent item match.
				bundle.putSerializable("info", infolist.get(position));
				UIUtils.startActivity(FindProvinceActivity.this,
						FindCityActivity.class, bundle);
			}
		});

		mAuth = ValueStorage.getString("auth");
		infolist = new ArrayList<ProvinceCityInfo>();
		// This uses the same endpoint as FindCityActivity. That screen sends a chosen item's id,
		// while this one sends the fixed id "1".
		EyishengAPI.getCityList("1", mAuth, meHandler);
	}

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// The raw response is logged before parsing, so it appears even when parsing later
			// fails.
			L.e("cityjson", response.toString());
			super.onSuccess(response);
			try {
				JSONArray list = response.getJSONArray("list");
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

			// The adapter is built after the catch, so a parse error still shows whatever rows
			// were read before it.
			FindProvinceAdapter adapter = new FindProvinceAdapter(
					FindProvinceActivity.this, infolist);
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
