/*
 * Fetches a recommended meal plan for the signed-in user and shows its name, a per-meal split of
 * daily energy, the protein, carbohydrate and fat percentages, and a row per meal with up to three
 * foods. The JSON reply is held in the app-wide InWatchApp.foodCombody; the adapter and the init
 * methods read it, so they run only after the handler has set it. A copy is also saved to the
 * "user" preferences. Turning the plan requests a new one. Finishing stores the plan with a
 * timestamp under a per-user key and opens the diet record screen. Tapping a food opens a dialog
 * with its materials and first image.
 */
package com.lanrovex.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.ui.ListViewForScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class SelectedCookBookActivity extends BaseActivity implements
		OnClickListener {

	private ImageView mBackView;
	private TextView mTurnView;
	private TextView tx_break, tx_lunch, tx_dinner, tx_add, btn_finish,
			tx_danbai, tx_water, tx_fat, tx_more, foodComName;
	private ScrollView mScrollView;
	private ListViewForScrollView mListView;
	private TextView recommand;

	/**
	 * Only status 1 is handled; any other reply leaves the screen unchanged. foodCombody is
	 * assigned first because the adapter, initHots and initEnergy all read it.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getInt("status") == 1) {
					Log.d("ddd", response.toString());
					SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
					InWatchApp.foodCombody = response.getJSONObject("combo");

					String name = InWatchApp.foodCombody.getString("title");
					// org.json returns the text "null" for a JSON null, so that string is treated
					// like an empty title.
					if (name == null || name.equals("") || name.equals("null"))
						foodComName.setText("营养菜谱");
					else
						foodComName.setText(name);
					// A combo status of "2" shows the recommendation marker; any other value hides
					// it.
					if (InWatchApp.foodCombody.getString("status").equals("2")) {
						recommand.setVisibility(View.VISIBLE);
					} else {
						recommand.setVisibility(View.GONE);
					}

					// commit() writes synchronously; each new reply overwrites "foodcom".
					spf.edit()
							.putString("foodcom",
									response.getJSONObject("combo").toString())
							.commit();
					mListView.setAdapter(new MyAdapter());
					initHots();
					initEnergy();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cookbook_layout);
		initViews();
		initDatas();
	}

	private void initViews() {
		mListView = (ListViewForScrollView) findViewById(R.id.list);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTurnView = (TextView) findViewById(R.id.btn_turn);
		tx_break = (TextView) findViewById(R.id.tx_break);
		tx_lunch = (TextView) findViewById(R.id.tx_lunch);
		tx_dinner = (TextView) findViewById(R.id.tx_dinner);
		tx_add = (TextView) findViewById(R.id.tx_add);
		btn_finish = (TextView) findViewById(R.id.btn_finish);
		tx_danbai = (TextView) findViewById(R.id.tx_danbai);
		tx_water = (TextView) findViewById(R.id.tx_water);
		tx_fat = (TextView) findViewById(R.id.tx_fat);
		tx_more = (TextView) findViewById(R.id.tx_more);
		foodComName = (TextView) findViewById(R.id.tx_cookbook_name);
		recommand = (TextView) findViewById(R.id.jian);

		mBackView.setOnClickListener(this);
		tx_more.setOnClickListener(this);
		mTurnView.setOnClickListener(this);
		btn_finish.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		// Keeps the page at the top, since the list inside the scroll view could otherwise pull
		// the scroll position down.
		mScrollView.smoothScrollTo(0, 0);

	}

	private void writeComingDate() {
	}

	/**
	 * Called on create and on each Turn tap. Each reply replaces the plan in foodCombody and
	 * rebuilds the adapter.
	 */
	private void initDatas() {
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		String auth = settings.getString("auth", "");
		HttpRequestAPI.getFoodCombodyList(auth, responseHandler);

	}

	private void initHots() {
		try {
			JSONObject object = null;
			// The nutrition entry with id "1" is taken as the daily total. If none matches, the
			// loop ends with object on the last entry, and that entry's quantity is used.
			JSONArray energy = InWatchApp.foodCombody
					.getJSONArray("nutritions");
			for (int i = 0; i < energy.length(); i++) {
				object = energy.getJSONObject(i);
				if (object.getString("id").equals(1 + "")) {
					break;
				}
			}
			// An empty list gives no total; the energy labels are left as they are.
			if (object == null)
				return;

			// Example: total 2000 with rates 30, 40 and 20 gives 600, 800 and 400. The (int) casts
			// truncate, so 1999 at 30 gives 599, not 599.7.
			double total = Double.valueOf(object.getString("quantity"));

			String breakfast = String.valueOf((int) (total * Double
					.valueOf(InWatchApp.foodCombody
							.getString("breakfast_energy_rate")) / 100));
			String lunch = String.valueOf((int) (total * Double
					.valueOf(InWatchApp.foodCombody
							.getString("lunch_energy_rate")) / 100));
			String dinner = String.valueOf((int) (total * Double
					.valueOf(InWatchApp.foodCombody
							.getString("dinner_energy_rate")) / 100));
			// The snack gets whatever the three meals leave, so the truncation losses land here:
			// 2000 - 600 - 800 - 400 = 200.
			String add = String.valueOf((int) (total
					- Double.valueOf(breakfast) - Double.valueOf(lunch) - Double
					.valueOf(dinner)));
			tx_add.setText(add + "kcal");
			tx_break.setText(breakfast + "kcal");
			tx_lunch.setText(lunch + "kcal");
			tx_dinner.setText(dinner + "kcal");

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEnergy() {
		try {
			// The rates are shown as the server sends them, with a percent sign added.
			tx_danbai.setText(InWatchApp.foodCombody
					.getString("protein_energy_rate") + "%");
			tx_water.setText(InWatchApp.foodCombody
					.getString("carbohydrate_energy_rate") + "%");
			tx_fat.setText(InWatchApp.foodCombody
					.getString("fat_energy_rate") + "%");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Code 500 tells the caller the screen was left with the back button.
			setResult(500);
			finish();
			break;
		case R.id.btn_turn:
			initDatas();
			break;
		case R.id.btn_finish:
			// The record screen is started before this one finishes; the stored value is written
			// in between.
			startActivity(new Intent(SelectedCookBookActivity.this,
					AddDietRecordActivity.class));
			SharedPreferences spf = this.getSharedPreferences("user", MODE_PRIVATE);
			// Stored as the combo JSON, then "&", then the time in epoch milliseconds. The key is
			// per user: "combo" + userId.
			spf.edit()
					.putString(
							"combo" + UserInfo.loginUser.userId,
							InWatchApp.foodCombody + "&"
									+ new Date().getTime()).commit();
			finish();
			break;
		// No extras are passed to the detail screen.
		case R.id.tx_more:
			startActivity(new Intent(SelectedCookBookActivity.this,
					FoodDetailActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * One row per entry in meals_consequence. A new adapter is built from foodCombody each time a
	 * reply arrives.
	 */
	private class MyAdapter extends BaseAdapter {

		private String[] arr;

		public MyAdapter() {
			String str = null;
			try {
				str = InWatchApp.foodCombody.getString("meals_consequence");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// meals_consequence comes as a bracketed list in text form. Dropping the first and
			// last characters and splitting on commas keeps the quotes: ["lunch","dinner"] gives
			// "lunch" and "dinner", quotes included.
			arr = str.substring(1, str.length() - 1).split(",");
		}

		@Override
		public int getCount() {
			return arr.length;
		}

		/**
		 * Rows read their data from arr by position, so no item object is needed.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			final String title = arr[position];
			View view = LayoutInflater.from(SelectedCookBookActivity.this)
					.inflate(R.layout.item_cookbook_layout, parent, false);
			// Even rows are grey; odd rows keep the layout's background.
			if (position % 2 == 0)
				view.setBackgroundColor(Color.parseColor("#e3e3e3"));// 灰色
			TextView tx_title = (TextView) view.findViewById(R.id.tx_title);
			TextView tx_food1 = (TextView) view.findViewById(R.id.tx_food1);
			TextView tx_food2 = (TextView) view.findViewById(R.id.tx_food2);
			TextView tx_food3 = (TextView) view.findViewById(R.id.tx_food3);
			TextView[] txArr = { tx_food1, tx_food2, tx_food3 };

			// Matching is by substring on the quoted key: "breakfast" matches "break". A key
			// matching none of these keeps the layout's title text.
			if (title.contains("break")) {
				tx_title.setText("早餐");
			} else if (title.contains("lunch")) {
				tx_title.setText("午餐");
			} else if (title.contains("dinner")) {
				tx_title.setText("晚餐");
			} else if (title.contains("add")) {
				tx_title.setText("加餐");
			} else if (title.contains("whole")) {
				tx_title.setText("未知");
			}

			try {
				// The surrounding quotes are removed, so "lunch" with quotes becomes the key lunch
				// in the foods object.
				JSONArray foodList = InWatchApp.foodCombody.getJSONObject(
						"foods").getJSONArray(
						title.substring(1, title.length() - 1));
				if (foodList != null)
					for (int i = 0; i < foodList.length() && i != 3; i++) {
						final JSONObject foodObject = foodList.getJSONObject(i);
						String foodName = foodObject.getString("title");
						txArr[i].setText(foodName);
						// Each listener captures its own foodObject, so every text view opens the
						// food it shows.
						txArr[i].setOnClickListener(new OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {
								final AlertDialog dialog = new AlertDialog.Builder(
										SelectedCookBookActivity.this).create();
								View view = LayoutInflater.from(
										SelectedCookBookActivity.this).inflate(
										R.layout.dialog_food_detail_layout,
										null, true);
								TextView tv = (TextView) view
										.findViewById(R.id.tx_name);
								TextView detail = (TextView) view
										.findViewById(R.id.detail);
								ImageView img = (ImageView) view
										.findViewById(R.id.img);
								Button btn = (Button) view
										.findViewById(R.id.btn);
								try {

									tv.setText(foodObject.getString("title"));
									detail.setText(foodObject
											.getString("materials"));
									String imgurl = foodObject
											.getString("img_path");
									if (imgurl != null && imgurl.length() > 2) {
										// img_path is also a bracketed list; only the first path
										// is used. ["a.jpg","b.jpg"] gives a.jpg, and an empty
										// list [] shows no image.
										imgurl = imgurl.substring(1,
												imgurl.length() - 1).split(",")[0];
										imgurl = imgurl.substring(1,
												imgurl.length() - 1);
										// The first path, now without quotes, is joined to
										// HttpManager.imgHost with a slash.
										imgurl = HttpManager.imgHost + "/"
												+ imgurl;
										ImageLoader.getInstance().displayImage(
												imgurl, img);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The dialog view is set with zero padding. The close button's
								// listener is attached after show(), which works because no click
								// can arrive before this handler returns.
								dialog.setView(view, 0, 0, 0, 0);
								dialog.show();

								btn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
						});
					}
				// The row is returned on both paths. A JSON error leaves just the meal title
				// filled in.
				return view;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	};

}
