/*
 * Shows FoundInfo entries as tiles whose background drawable is chosen from each entry's title by
 * Util.getFoundDisplayDrawable. Left and right divider views are shown or hidden from the row's
 * position parity and the list size. Tapping a tile opens WebViewActivity with an "index" extra
 * chosen by matching the title against six fixed strings.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.utils.Util;
import com.model.FoundInfo;

import java.util.ArrayList;

public class FoundAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FoundInfo> list;

	public FoundAdapter(Context context, ArrayList<FoundInfo> list) {
		// With a null argument both fields stay null, and getCount then returns 0.
		if (context == null || list == null)
			return;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_found_item, null);
			holder = new ViewHolder();
			holder.mFoundItemView = (RelativeLayout) convertView
					.findViewById(R.id.found_item);
			holder.mLeftLine = (TextView) convertView.findViewById(R.id.left_line);
			holder.mRightLine = (TextView) convertView.findViewById(R.id.right_line);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mFoundItemView
				.setBackgroundResource(Util.getFoundDisplayDrawable(list.get(position).getTitle()));
		
		// With more than two items, even positions show the right line and odd positions show the
		// left line, but no line is shown at an even position among the last two or at the last
		// odd position. For five items, positions 0 and 2 show right, 1 and 3 show left, and 4
		// shows none; with two or fewer items no line is shown.
		if(list.size() > 2){
			if(position % 2 == 0){
				if(position + 1 == list.size() || 
						position + 2 == list.size()){
					holder.mLeftLine.setVisibility(View.GONE);
					holder.mRightLine.setVisibility(View.GONE);
				}else{
					holder.mLeftLine.setVisibility(View.GONE);
					holder.mRightLine.setVisibility(View.VISIBLE);
				}
			}else{
				if(position + 1 == list.size()){
					holder.mLeftLine.setVisibility(View.GONE);
					holder.mRightLine.setVisibility(View.GONE);
				}else{
					holder.mLeftLine.setVisibility(View.VISIBLE);
					holder.mRightLine.setVisibility(View.GONE);
				}
			}
		}else{
			holder.mLeftLine.setVisibility(View.GONE);
			holder.mRightLine.setVisibility(View.GONE);
		}

		holder.mFoundItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Titles are compared exactly; a title that matches none of these still starts
				// WebViewActivity, but with no "index" in the bundle.
				if(list.get(position).getTitle().equals("活动"))
					bundle.putInt("index", 245);
				else if(list.get(position).getTitle().equals("药品"))
					bundle.putInt("index", 249);
				else if(list.get(position).getTitle().equals("游戏"))
					bundle.putInt("index", 246);
				else if(list.get(position).getTitle().equals("医院"))
					bundle.putInt("index", 247);
				else if(list.get(position).getTitle().equals("知识"))
					bundle.putInt("index", 248);
				else if(list.get(position).getTitle().equals("患友故事"))
					bundle.putInt("index", 31);
				UIUtils.startActivity(context, WebViewActivity.class, bundle);

			}
		});
		return convertView;
	}

	/**
	 * Holds the tile container and its two divider views for reuse.
	 */
	class ViewHolder {
		public RelativeLayout mFoundItemView;
		public TextView mLeftLine;
		public TextView mRightLine;

	}
}
