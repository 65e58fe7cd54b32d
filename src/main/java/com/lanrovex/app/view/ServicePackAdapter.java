/*
 * Feeds a list of ServicePackInfo to a list widget and builds each row in code as a vertical
 * layout of two text views, with the product name above the remark.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.utils.ServicePackInfo;

import java.util.ArrayList;

/** 服务包列表：每行显示名称与说明 */
public class ServicePackAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ServicePackInfo> list;

	public ServicePackAdapter(Context context, ArrayList<ServicePackInfo> list) {
		this.context = context;
		// Keeps the caller's list itself, so getCount and getView read whatever the list holds
		// when they are called.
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
		// A recycled row is cast to LinearLayout and its two children are reused; a new row is
		// built only when convertView is null.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(20, 20, 20, 20);
			TextView name = new TextView(context);
			name.setTextSize(16);
			row.addView(name);
			row.addView(new TextView(context));
		}
		((TextView) row.getChildAt(0)).setText(list.get(position).getProductName());
		((TextView) row.getChildAt(1)).setText(list.get(position).getRemark());
		return row;
	}
}
