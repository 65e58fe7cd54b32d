/*
 * Shows a list of UserIMInfo entries as rows with the nickname and a circular avatar, reusing row
 * views through a ViewHolder and loading each avatar through InWatchApp.caller with the hosting
 * ListView.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.view.MyCircleImageView;
import com.lanrovex.app.utils.UserIMInfo;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
	private Context context;
	private List<UserIMInfo> groupMemberList;
	private ListView listView;

	/**
	 * A null context returns early, leaving the list, context and list view null.
	 */
	public SearchFriendAdapter(Context context,ListView listView,List<UserIMInfo> groupMemberList) {
		if (context == null) {
			return;
		}
		this.context = context;
		this.groupMemberList = groupMemberList;
		this.listView=listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// One timestamp per bind makes the avatar's tag and load key unique even when two members
		// share an icon URL.
		long ti=System.currentTimeMillis();
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_friend, null);
			holder = new ViewHolder();
			holder.imageView = (MyCircleImageView) convertView.findViewById(R.id.img_item_searchfriend);
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_searchfriend);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their cached holder; the name and avatar are rebound below on
			// every call.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(groupMemberList.get(position).getNickname());
		holder.imageView.setTag(groupMemberList.get(position).getIcon()+"/"+ti);
		InWatchApp.caller.loadBitmaps(holder.imageView,groupMemberList.get(position).getIcon(),listView,groupMemberList.get(position).getIcon()+"/"+ti, "0", "1", "0");
		return convertView;
	}

	@Override
	public int getCount() {
		// Needs a non-null member list.
		return groupMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public MyCircleImageView imageView;
		public TextView name;
	}
}
