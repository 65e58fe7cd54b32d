/*
 * Lists HospitalInfo items, one name per row, in the platform's single-line list layout.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.model.HospitalInfo;

import java.util.ArrayList;

/** 医院列表：每行显示名称 */
public class FindHospitalAdapter extends ArrayAdapter<HospitalInfo> {

	public FindHospitalAdapter(Context context, ArrayList<HospitalInfo> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses a row whose root is a TextView and fills it from
		// toString; the name then replaces that text.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
