package com.lanrovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.model.ProvinceCityInfo;

import java.util.ArrayList;

/** 省市列表：每行显示名称 */
public class FindProvinceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProvinceCityInfo> list;

	public FindProvinceAdapter(Context context, ArrayList<ProvinceCityInfo> list) {
		this.context = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
