/*
 * Binds a list of doctor records to select_doctor_item rows and reuses recycled rows through a
 * Holder stored as the row's tag. Each bind fills the name, profession and hospital text. It then
 * starts an avatar load through the HttpCaller created once per adapter, passing it the
 * CustomListView given at construction.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.network.HttpCaller;

import java.util.List;

public class SelectDoctorAdapter extends BaseAdapter {

	private Context mContext;
	protected static final String TAG = "NewsAdapter";
	private CustomListView mCustomListView;
	private HttpCaller caller;
	private List<DoctorListInfo> lists;

	public SelectDoctorAdapter(Context context,List<DoctorListInfo> list , CustomListView customListView) {
		mContext = context;
		lists = list;
		mCustomListView = customListView;
		caller  = new HttpCaller(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no rows are requested from it.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.select_doctor_item,
					null);
			holder = new Holder();
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.user_content);
			holder.tv_hos = (TextView) convertView
					.findViewById(R.id.user_type);
			holder.tv_add = (TextView) convertView
					.findViewById(R.id.user_add);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.img = (MyCircleImageView) convertView
					.findViewById(R.id.msg_head);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.tv_name.setText(lists.get(position).getNickname());
		holder.tv_content.setText(lists.get(position).getProfession());
		// getHospital() must not return null here. An empty string or the literal text "null"
		// clears the label, while "City Hospital" shows as "(City Hospital)".
		if(!lists.get(position).getHospital().equals("")&&!lists.get(position).getHospital().equals("null")){
			holder.tv_hos.setText("("+lists.get(position).getHospital()+")");
		}else{
			holder.tv_hos.setText("");
		}
		
		String imgurl = lists.get(position).getAvatar();
		long time = System.currentTimeMillis();

		// The same key, made of the avatar URL, "/" and the current milliseconds, is set as the
		// image's tag and passed to loadBitmaps. The timestamp makes the key differ on every bind,
		// even for the same URL.
		holder.img.setTag(imgurl + "/" + time);
		caller.loadBitmaps(holder.img, imgurl,
				mCustomListView,
				imgurl + "/" + time, "0", "0");
		

		return convertView;
	}

	class Holder {
		MyCircleImageView img;
		TextView tv_content;
		TextView tv_name;
		TextView tv_add;
		TextView tv_hos;
	}

}
