/*
 * Checks adapter rows built outside their screens, mostly for data left over when a row view is
 * reused as convertView. Two pairs of same-named adapters from the adapter and view packages get
 * the same input and must behave alike. The helper methods build the smallest MonthRec, UserIMInfo
 * and Conversation objects the adapters read. InWatchApp.info is a shared static map, so the
 * conversation test removes its entries again before asserting.
 */
package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.EventLog;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.view.EvenLogAdapter;
import com.lanrovex.app.view.MonthRec;
import com.lanrovex.app.view.NewsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;

/** List rows of the case-photo months, the health event log, the carousel and the older conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

	@Test
	public void eventRowsShowTheirOwnEvent() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The third constructor value varies with the row expected: 3 carries sleep durations, 7 a
		// value shown in cm and 9 one in kg; the first entry, with an empty JSON object, must
		// still yield a view.
		EvenLogAdapter adapter = new EvenLogAdapter(a, Arrays.asList(
				new EventLog(1L, 0L, 0, 0, "{}", 0),
				new EventLog(2L, 0L, 3, 0, "{\"deep_sleep_time_duration\":\"95\",\"shallow_sleep_time_duration\":\"40.5\"}", 0),
				new EventLog(3L, 0L, 7, 0, "{\"value\":\"170\"}", 0),
				new EventLog(4L, 0L, 9, 0, "{\"value\":\"65\"}", 0)));
		ListView parent = new ListView(a);
		assertNotNull(adapter.getView(0, null, parent));
		View sleep = adapter.getView(1, null, parent);
		// 95 minutes of deep sleep should show as 1 hour and 35 minutes (95 / 60 = 1, 95 % 60 =
		// 35); the shallow value 40.5 is not checked.
		assertEquals("1", ((TextView) sleep.findViewById(R.id.tv_shenshuimian_hour)).getText().toString());
		assertEquals("35", ((TextView) sleep.findViewById(R.id.tv_shenshuimian_minute)).getText().toString());
		assertEquals("cm", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.unit)).getText().toString());
		assertEquals("kg", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.unit)).getText().toString());
	}

	@Test
	public void recycledMonthRowShowsItsOwnPictures() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The second month has two pictures, so a reused row that kept its old children would show
		// 2 where 1 is expected.
		List<MonthRec> months = Arrays.asList(month(1, "化验单", "a.jpg"), month(2, "处方", "b.jpg", "c.jpg"));
		ListView parent = new ListView(a);
		com.lanrovex.app.adapter.MonthAdapter medical = new com.lanrovex.app.adapter.MonthAdapter(months, a, parent);
		com.lanrovex.app.view.MonthAdapter dynamic = new com.lanrovex.app.view.MonthAdapter(months, a, parent);
		for (android.widget.BaseAdapter adapter : new android.widget.BaseAdapter[] { medical, dynamic }) {
			// 第 0 行显示最后一条（2 月），其视图再给第 1 行（1 月）用
			View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
			LinearLayout pics = row.findViewById(R.id.pic_ll);
			// The view came from the two-picture month; a count of one proves the old picture
			// views were cleared before refilling.
			assertEquals(1, pics.getChildCount());
			assertEquals("化验单", ((TextView) pics.getChildAt(0).findViewById(R.id.name)).getText().toString());
			pics.getChildAt(0).findViewById(R.id.image).performClick();
			// The photoUri extra must be row 1's picture, showing the click listener was rebound
			// to the new data.
			assertEquals("a.jpg", shadowOf(a).getNextStartedActivity().getStringExtra("photoUri"));
		}
	}

	@Test
	public void carouselPageStartsFromItsOwnScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Context> starters = new ArrayList<>();
		// Overriding startActivity to record the caller tells which context each click used,
		// without launching anything.
		class Screen extends ContextWrapper {
			Screen() {
				super(a);
			}

			@Override
			public void startActivity(Intent intent) {
				starters.add(this);
			}
		}
		Screen first = new Screen(), second = new Screen();
		Bitmap[] bitmaps = { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) };
		String[] ids = { "5" };
		View home = new com.lanrovex.app.adapter.ViewFlowImageAdapter(first, bitmaps, ids).getView(0, null, null);
		View news = new com.lanrovex.app.view.ViewFlowImageAdapter(first, bitmaps, ids).getView(0, null, null);
		// Building more adapters on the second context must not change the pages already made: if
		// the context were kept in state shared by all instances, the clicks would record second.
		new com.lanrovex.app.adapter.ViewFlowImageAdapter(second, bitmaps, ids);
		new com.lanrovex.app.view.ViewFlowImageAdapter(second, bitmaps, ids);
		home.performClick();
		news.performClick();
		// Each click must be recorded once, both against first.
		assertEquals(Arrays.asList(first, first), starters);
	}

	@Test
	public void recycledConversationRowDropsDoctorAvatarClick() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The rows read their contacts from this map by target id; the two remarks make the
		// doctor's and the patient's rows differ.
		InWatchApp.info.put("rows-doctor", contact("医生"));
		InWatchApp.info.put("rows-patient", contact("患者"));
		List<RongIMClient.Conversation> chats = Arrays.asList(conversation("rows-doctor"), conversation("rows-patient"));
		ListView parent = new ListView(a);
		NewsAdapter adapter = new NewsAdapter(a, chats, null, targetId -> {
		});
		// Row 0's view, built for the doctor, is reused for row 1, the patient.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		// The shared map is cleaned before asserting, so a failing assert cannot leave these
		// entries for other tests.
		InWatchApp.info.remove("rows-doctor");
		InWatchApp.info.remove("rows-patient");
		// performClick returns false when the view has no click listener, so the patient row must
		// not keep the doctor row's avatar listener.
		assertFalse(row.findViewById(R.id.msg_head).performClick());
	}

	/**
	 * Every picture gets the same name and a null thumbnail, so both lists match the picture
	 * count; the upload time puts a single zero before the month, so it is well formed only for
	 * months 1 to 9.
	 */
	private static MonthRec month(int month, String name, String... pics) {
		MonthRec rec = new MonthRec();
		rec.setMonth(month);
		rec.setUploadTime("2024-0" + month + "-01");
		rec.setPic_list(Arrays.asList(pics));
		rec.setThumb_pic_list(Arrays.asList(new String[pics.length]));
		String[] names = new String[pics.length];
		Arrays.fill(names, name);
		rec.setName(Arrays.asList(names));
		return rec;
	}

	private static UserIMInfo contact(String remark) {
		UserIMInfo info = new UserIMInfo();
		info.setRealname("某某");
		info.setRemark(remark);
		return info;
	}

	/**
	 * Only the target id matters to the test; the rest returns fixed values: a private
	 * conversation, an empty title, no latest message, and zero time and unread count.
	 */
	private static RongIMClient.Conversation conversation(String targetId) {
		return new RongIMClient.Conversation() {
			public String getTargetId() {
				return targetId;
			}

			public RongIMClient.ConversationType getConversationType() {
				return RongIMClient.ConversationType.PRIVATE;
			}

			public String getConversationTitle() {
				return "";
			}

			public RongIMClient.MessageContent getLatestMessage() {
				return null;
			}

			public long getSentTime() {
				return 0;
			}

			public int getUnreadMessageCount() {
				return 0;
			}

			public void setUnreadMessageCount(int count) {
			}
		};
	}
}
