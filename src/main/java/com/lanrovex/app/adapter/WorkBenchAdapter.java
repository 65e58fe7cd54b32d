/*
 * Shows group members in a grid as a round avatar above a nickname. Tapping a cell opens the
 * member details screen and passes that member as the "details" extra. Cells are built in code
 * rather than inflated. Avatars are requested from the application's shared loader, which is also
 * given the grid.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.activity.GroupMemberDetailsActivity;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.view.MyCircleImageView;

import java.util.ArrayList;

/** 群成员网格：头像与昵称 */
public class WorkBenchAdapter extends BaseAdapter {

	private Context context;
	private GridView gridView;
	private ArrayList<UserIMInfo> list;

	public WorkBenchAdapter(Context context, GridView gridView, ArrayList<UserIMInfo> list) {
		this.context = context;
		this.gridView = gridView;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells come from this method, so the cast and the child order used below hold.
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			int size = (int) Utils.dip2px(context, 50);
			// Child 0 is the 50 dp avatar and child 1 is the nickname; the getChildAt calls below
			// depend on this order.
			item.addView(new MyCircleImageView(context), new LinearLayout.LayoutParams(size, size));
			item.addView(new TextView(context));
		}
		final UserIMInfo info = list.get(position);
		// Replaced on every bind so a recycled cell opens the member it now shows.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupMemberDetailsActivity.class);
				intent.putExtra("details", info);
				context.startActivity(intent);
			}
		});
		MyCircleImageView avatar = (MyCircleImageView) item.getChildAt(0);
		// Appending the current time gives each bind a different key, even for the same icon; the
		// key is stored as the avatar's tag and also handed to the loader.
		String key = info.getIcon() + "/" + System.currentTimeMillis();
		avatar.setTag(key);
		InWatchApp.caller.loadBitmaps(avatar, info.getIcon(), gridView, key, "0", "1", "0");
		((TextView) item.getChildAt(1)).setText(info.getNickname());
		return item;
	}
}
