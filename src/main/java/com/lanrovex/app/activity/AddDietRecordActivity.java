/*
 * Lets the user log one meal from the combo held in InWatchApp.foodCombody. initView reads
 * meals_consequence to label up to six meal tabs. Selecting a tab runs initComboData, which shows
 * up to three dishes of that meal and calls setHots to set the base calories and the period name.
 * The wheel scales those calories by a portion multiplier, and the finish button uploads the
 * period, multiplier and combo id. mArray must be filled by initView before any tab handler runs,
 * since every other step indexes into it.
 */
package com.lanrovex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.common.model.FoodCombo;
import com.lanrovex.app.network.HttpManager;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.view.ArrayWheelAdapter;
import com.lanrovex.app.view.OnWheelChangedListener;
import com.lanrovex.app.view.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wjq.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDietRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private View mItemView1, mItemView2, mItemView3;
	private TextView tv_breakfast, tv_lunch, tv_supper, tv_add1, tv_add2,
			tv_add3, tv_calorie_num;
	private Random mRandom = new Random();
	/**
	 * Tabs in fixed order: breakfast, lunch, supper, then three extra slots. An index here matches
	 * the number onClick passes to initComboData and the position in mArray.
	 */
	private ArrayList<TextView> txList = new ArrayList<TextView>();
	/**
	 * The three dish panels, so a meal shows at most three dishes.
	 */
	private ArrayList<View> imgList = new ArrayList<View>();
	private WheelView wheelView;
	/**
	 * Sixteen portion multipliers from 0.5 to 2.0 in steps of 0.1; index 5 is "1.0", the value the
	 * wheel is reset to.
	 */
	private String[] foodNum;
	/**
	 * Meal keys that still carry their surrounding double-quote characters, because only the outer
	 * brackets are removed before splitting.
	 */
	private String[] mArray;
	private FoodCombo mCombo;
	private List<FoodCombo> mComboList;
	/**
	 * Calories for the current meal at a 1.0 portion, set by setHots; mTotalKcal is this value
	 * scaled by the wheel.
	 */
	private int mKcal = 0;
	private int mTotalKcal = 0;
	/**
	 * Meal name sent with the upload; it is set only when setHots matches a meal key.
	 */
	private String period = "";
	private String count = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_diet_record);
		initView();
	}

	private void initView() {
		tv_lunch = (TextView) findViewById(R.id.tv_lunch);
		tv_supper = (TextView) findViewById(R.id.tv_supper);
		tv_breakfast = (TextView) findViewById(R.id.tv_breakfast);
		tv_add1 = (TextView) findViewById(R.id.tv_add1);
		tv_add2 = (TextView) findViewById(R.id.tv_add2);
		tv_add3 = (TextView) findViewById(R.id.tv_add3);
		tv_calorie_num = (TextView) findViewById(R.id.tv_calorie_num);
		tv_lunch.setOnClickListener(this);
		tv_supper.setOnClickListener(this);
		tv_breakfast.setOnClickListener(this);
		tv_add1.setOnClickListener(this);
		tv_add2.setOnClickListener(this);
		tv_add3.setOnClickListener(this);

		mItemView1 = findViewById(R.id.food_combo_item_1);
		mItemView2 = findViewById(R.id.food_combo_item_2);
		mItemView3 = findViewById(R.id.food_combo_item_3);

		txList.add(tv_breakfast);
		txList.add(tv_lunch);
		txList.add(tv_supper);
		txList.add(tv_add1);
		txList.add(tv_add2);
		txList.add(tv_add3);

		imgList.add(mItemView1);
		imgList.add(mItemView2);
		imgList.add(mItemView3);

		wheelView = (WheelView) findViewById(R.id.wv_food_num);

		foodNum = new String[] { "0.5", "0.6", "0.7", "0.8", "0.9", "1.0",
				"1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9",
				"2.0" };
		wheelView.setBackgroundColor(Color.TRANSPARENT);
		// 设置可见条目数量
		wheelView.setVisibleItems(5);

		wheelView.setItemColor(0x4C333333);
		wheelView.setSelectItemColor(0xFF000000);

		wheelView.setCyclic(false);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(foodNum));

		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Truncates toward zero: with mKcal 600 and the wheel on "1.2" (index 7) this
				// gives 720, and on "0.5" it gives 300.
				mTotalKcal = (int) (mKcal * Float
						.parseFloat(foodNum[wheelView.getCurrentItem()]));
				tv_calorie_num.setText(String.valueOf(mTotalKcal));
			}
		});

		wheelView.setCurrentItem(5);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);

		try {
			// Drops the first and last character and splits on commas, so a value such as
			// ["breakfast","lunch"] becomes two entries that each keep their quotes.
			mArray = InWatchApp.foodCombody
					.getString(
							"meals_consequence")
					.substring(
							1,
							InWatchApp.foodCombody.getString(
									"meals_consequence").length() - 1)
					.split(",");
			int i = 0;
			for (i = 0; i < mArray.length; i++) {
				// Entry i goes on the i-th tab and is labelled by substring as breakfast, lunch,
				// dinner, or extra meal for any add entry; a key matching none stays visible with
				// its layout text.
				txList.get(i).setVisibility(View.VISIBLE);
				if (mArray[i].contains("break")) {
					txList.get(i).setText("早餐");
				} else if (mArray[i].contains("lunch")) {
					txList.get(i).setText("午餐");
				} else if (mArray[i].contains("dinner")) {
					txList.get(i).setText("晚餐");
				} else if (mArray[i].contains("add")) {
					txList.get(i).setText("加餐");
				}
			}
			// Tabs beyond the listed meals are hidden so they cannot be tapped.
			for (; i < txList.size(); i++) {
				txList.get(i).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts on the first tab, which also sets mKcal and period for the first listed meal.
		changeBtnStyle(tv_breakfast);
		initComboData(0);
	}

	private void setupView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// Uploads with the auth token from the "user" preferences, the period set by setHots
			// and the multiplier string under the wheel, not the computed calories.
			String auth = getSharedPreferences("user", Context.MODE_PRIVATE)
					.getString("auth", "");
			try {
				HttpRequestAPI.upLoadCombody(auth, period,
						foodNum[wheelView.getCurrentItem()],
						InWatchApp.foodCombody.getString("id"),
						responseHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_breakfast:
			changeBtnStyle(tv_breakfast);
			initComboData(0);
			break;
		case R.id.tv_lunch:
			changeBtnStyle(tv_lunch);
			initComboData(1);
			break;
		case R.id.tv_supper:
			changeBtnStyle(tv_supper);
			initComboData(2);
			break;
		case R.id.tv_add1:
			changeBtnStyle(tv_add1);
			initComboData(3);
			break;
		case R.id.tv_add2:
			changeBtnStyle(tv_add2);
			initComboData(4);
			break;
		case R.id.tv_add3:
			changeBtnStyle(tv_add3);
			initComboData(5);
			break;
		}
	}

	/**
	 * Resets all six tabs to the unselected style before marking v, so exactly one tab looks
	 * selected.
	 */
	private void changeBtnStyle(TextView v) {
		tv_breakfast.setTextAppearance(this, R.style.text_unclick);
		tv_lunch.setTextAppearance(this, R.style.text_unclick);
		tv_supper.setTextAppearance(this, R.style.text_unclick);
		tv_add1.setTextAppearance(this, R.style.text_unclick);
		tv_add2.setTextAppearance(this, R.style.text_unclick);
		tv_add3.setTextAppearance(this, R.style.text_unclick);
		v.setTextAppearance(this, R.style.text_click);
	}

	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Only status 1 counts as success and closes the screen; any other status or a
				// null response shows the failure toast and stays open.
				if (response != null && response.getInt("status") == 1) {
					Toast.makeText(AddDietRecordActivity.this, "上传成功", Toast.LENGTH_SHORT)
							.show();
					AddDietRecordActivity.this.finish();
				} else {
					Toast.makeText(AddDietRecordActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			Toast.makeText(AddDietRecordActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			error.printStackTrace();
		}

	};

	@SuppressWarnings("deprecation")
	private void initComboData(final int id) {
		try {
			JSONObject foods = (JSONObject) InWatchApp.foodCombody.get("foods");

			if (foods != null) {

				// Removes the quotes kept in mArray so the key matches the field name inside
				// foods.
				final JSONArray menuArray = foods.getJSONArray(mArray[id]
						.substring(1, mArray[id].length() - 1));
				int i = 0;
				for (i = 0; i < menuArray.length(); i++) {

					// Stops after three dishes; the early return skips the hiding loop below,
					// which is not needed here because all three panels were just shown.
					if (i == 3) {
						return;
					}
					View view = imgList.get(i);
					view.setVisibility(View.VISIBLE);
					final ImageView iv = (ImageView) view
							.findViewById(R.id.iv_food_1);
					final TextView tv_name = (TextView) view
							.findViewById(R.id.tv_food_1);
					final String path = menuArray.getJSONObject(i).getString(
							"img_path");
					final String name = menuArray.getJSONObject(i).getString(
							"title");
					final String _detail = menuArray.getJSONObject(i)
							.getString("materials");
					// Runs once per dish with the same key, so a meal with no dishes keeps mKcal,
					// period and the calorie text from the previously selected meal.
					setHots(mArray[id]);
					tv_name.setText(name);
					if (path != null && !path.equals("")
							&& !path.equals("null")) {
						// The path is a bracketed list of quoted names: ["a/1.jpg","a/2.jpg"]
						// loses its brackets, keeps its first item, loses that item's quotes to
						// give a/1.jpg, and then gets the image host prepended.
						String imgurl = path.substring(1, path.length() - 1)
								.split(",")[0];
						imgurl = imgurl.substring(1, imgurl.length() - 1);
						imgurl = HttpManager.imgHost + "/" + imgurl;
						ImageLoader.getInstance().displayImage(imgurl, iv);
					} else {
						// Clears the picture so a panel shown for an earlier meal does not keep
						// its old image.
						iv.setImageBitmap(null);
					}
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Tapping a dish picture opens a dialog with its name, materials and
							// the same first image; the dialog's button closes it.
							final AlertDialog dialog = new AlertDialog.Builder(
									AddDietRecordActivity.this).create();
							View view = LayoutInflater
									.from(AddDietRecordActivity.this).inflate(
											R.layout.dialog_food_detail_layout,
											null, true);
							TextView tv = (TextView) view
									.findViewById(R.id.tx_name);
							final TextView detail = (TextView) view
									.findViewById(R.id.detail);
							ImageView img = (ImageView) view
									.findViewById(R.id.img);
							Button btn = (Button) view.findViewById(R.id.btn);
							tv.setText(name);
							detail.setText(_detail);
							final String imgurl = path;

							if (imgurl != null && !imgurl.equals("")) {
								final String url = imgurl.substring(1,
										imgurl.length() - 1).split(",")[0];
								String getImgUrl = url
										.substring(1, url.length() - 1);
								getImgUrl = HttpManager.imgHost + "/" + getImgUrl;

								ImageLoader.getInstance().displayImage(
										getImgUrl, img);
							}
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
					});
				}
				// Reached only with fewer than three dishes; it hides the panels left visible by a
				// meal shown earlier.
				for (; i < imgList.size(); i++) {
					imgList.get(i).setVisibility(View.GONE);
				}
				return;

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	private void setHots(String str) {
		double quantity = 0;
		JSONObject quan = null;
		try {
			// Uses the quantity of the nutrition entry whose id is "1"; if no entry matches, the
			// loop ends on the last entry and that entry's quantity is used.
			JSONArray quanum = InWatchApp.foodCombody.getJSONArray("nutritions");
			for (int i = 0; i < quanum.length(); i++) {
				quan = quanum.getJSONObject(i);
				if (quan.getString("id").equals("1")) {
					break;
				}
			}
			quantity = Double.valueOf(quan.getString("quantity"));
			
			
			// Breakfast, lunch and dinner are tested first, and then each add_meal key by its full
			// name, so the three extra meals get their own rates and periods.
			if (str.contains("break")) {
				// Calories are the meal's energy rate taken as a percentage of that quantity, so
				// rate 30 and quantity 2000 give 600; the wheel returns to 1.0 so the shown number
				// equals mKcal.
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("breakfast_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				period = "breakfast";
				wheelView.setCurrentItem(5);
				tv_calorie_num.setText(String.valueOf(mKcal));
			} else if (str.contains("lunch")) {
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("lunch_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "lunch";
				tv_calorie_num.setText(String.valueOf(mKcal));
			} else if (str.contains("dinner")) {
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("dinner_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "dinner";
				tv_calorie_num.setText(String.valueOf(mKcal));
			} else if (str.contains("add_meal_1")) {
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("add_meal_1_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_1";
				tv_calorie_num.setText(String.valueOf(mKcal));
			} else if (str.contains("add_meal_2")) {
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("add_meal_2_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_2";
				tv_calorie_num.setText(String.valueOf(mKcal));
			} else if (str.contains("add_meal_3")) {
				mKcal = (int) (Double.valueOf(InWatchApp.foodCombody
						.getString("add_meal_3_energy_rate")) * quantity / 100.0);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_3";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		// Every close of this screen, including the one after a successful upload, plays the slide
		// animation.
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
