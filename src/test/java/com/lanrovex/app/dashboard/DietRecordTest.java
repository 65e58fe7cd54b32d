/*
 * Tests of the day's combo. The first loads the combo into the cookbook screen and checks the
 * name, lunch calories and three meal rows. It then goes on to the diet record, picks lunch at 1.5
 * portions and checks the row stored on the stub server. The second feeds the cookbook screen's
 * response handler a copy of the combo with no nutritions and a lunch food with no pictures, and
 * checks that the food can still be opened.
 */
package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.AddDietRecordActivity;
import com.lanrovex.app.activity.SelectedCookBookActivity;
import com.lanrovex.app.view.WheelView;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class DietRecordTest {

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next test does not inherit this one's login
		// or IM connection.
		TestSupport.disconnect();
	}

	@Test
	public void daysComboShownByMealAndLunchUploadedWithItsPortion() {
		DashboardTest.watchLogin();
		SelectedCookBookActivity book = Robolectric.buildActivity(SelectedCookBookActivity.class).setup().get();
		ListView meals = (ListView) book.findViewById(R.id.list);
		// The combo is fetched asynchronously, and the meal list has no adapter until it arrives.
		TestSupport.waitFor(() -> meals.getAdapter() != null);
		assertEquals("控糖均衡食谱", ((TextView) book.findViewById(R.id.tx_cookbook_name)).getText().toString());
		assertEquals("720kcal", ((TextView) book.findViewById(R.id.tx_lunch)).getText().toString());
		assertEquals(3, meals.getAdapter().getCount());
		// Index 1 of the three meal rows is lunch.
		TextView lunch = (TextView) meals.getAdapter().getView(1, null, meals).findViewById(R.id.tx_title);
		assertEquals("午餐", lunch.getText().toString());

		book.findViewById(R.id.btn_finish).performClick();
		Intent next = shadowOf(book).getNextStartedActivity();
		assertEquals(AddDietRecordActivity.class.getName(), next.getComponent().getClassName());

		AddDietRecordActivity diet = Robolectric.buildActivity(AddDietRecordActivity.class, next).setup().get();
		diet.findViewById(R.id.tv_lunch).performClick();
		assertEquals("糙米饭", ((TextView) diet.findViewById(R.id.food_combo_item_1).findViewById(R.id.tv_food_1)).getText().toString());
		((WheelView) diet.findViewById(R.id.wv_food_num)).setCurrentItem(10);
		assertEquals("1080", ((TextView) diet.findViewById(R.id.tv_calorie_num)).getText().toString());
		diet.findViewById(R.id.btn_finish).performClick();
		// The record screen finishes only after the upload succeeds. So the toast is read after
		// the wait, not before.
		TestSupport.waitFor(diet::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> rows = ServerStub.rows("FoodRecord");
		// Takes the last FoodRecord row, which is the one this upload added.
		Map<String, String> row = rows.get(rows.size() - 1);
		assertEquals("lunch", row.get("period"));
		assertEquals("1.5", row.get("count"));
		assertEquals("1", row.get("combo_id"));
	}

	@Test
	public void comboWithoutNutritionsOrFoodPicturesIsStillShown() throws Exception {
		// an account of its own, so that the seed patient's turn through the combos stays as it is
		TestSupport.register("13912000001", "diet123");
		TestSupport.watchLogin("13912000001", "diet123");
		SelectedCookBookActivity book = Robolectric.buildActivity(SelectedCookBookActivity.class).setup().get();
		ListView meals = (ListView) book.findViewById(R.id.list);
		TestSupport.waitFor(() -> meals.getAdapter() != null);
		// Copies the combo the screen stored in InWatchApp.foodCombody and empties its nutritions.
		// It also sets the first lunch food's img_path to an empty JSON array string.
		JSONObject combo = new JSONObject(InWatchApp.foodCombody.toString()).put("nutritions", new JSONArray());
		combo.getJSONObject("foods").getJSONArray("lunch").getJSONObject(0).put("img_path", "[]");
		// Reaches the screen's private response handler by reflection. The test passes it a
		// status-1 response holding the edited combo, as if the server had sent it.
		Field f = SelectedCookBookActivity.class.getDeclaredField("responseHandler");
		f.setAccessible(true);
		((JsonHttpResponseHandler) f.get(book)).onSuccess(new JSONObject().put("status", 1).put("combo", combo));

		// Builds the lunch row again so it reflects the edited combo, then clicks its first food.
		View lunch = meals.getAdapter().getView(1, null, meals);
		lunch.findViewById(R.id.tx_food1).performClick();
		TextView name = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tx_name);
		assertEquals("糙米饭", name.getText().toString());
	}
}
