/*
 * Binds DoctorListInfo entries to rows showing the nickname, the profession in parentheses, the
 * hospital and a circular avatar. The constructor reads the stored doctor id and name from
 * ValueStorage once, and only the row click consults them. On a click, the tapped doctor is
 * serialized under "info" into a Bundle that opens DoctorSelectWebViewActivity.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.DoctorSelectWebViewActivity;
import com.lanrovex.app.view.MyCircleImageView;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.view.CustomListView;
import com.wjq.lib.util.ValueStorage;

import java.util.List;

/**
 * Lists doctors to choose from. Tapping a row opens the doctor's page, which serves both choosing and changing.
 */
public class SelectDoctorAdapter extends BaseAdapter {
	protected static final String TAG = "NewsAdapter";
	private List<DoctorListInfo> lists;
	private Context mContext;
	private CustomListView mCustomListView;
	/**
	 * The constructor replaces these with stored values, which may be null; the click handler
	 * checks for that.
	 */
	private String doctorid="";
	private String doctorname="";

	public SelectDoctorAdapter(Context mContext, List<DoctorListInfo> doctors,CustomListView customListView) {
		this.mContext = mContext;
		this.lists = doctors;
		this.mCustomListView=customListView;
		// Read only once, so a doctor stored later is not seen until a new adapter is built.
		doctorid= ValueStorage.getString("doctor_id");
		doctorname= ValueStorage.getString("doctor_name");
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.select_doctor_item, null);
			holder = new Holder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.user_content);
			holder.tv_hos= (TextView) convertView.findViewById(R.id.user_type);
			holder.tv_add= (TextView) convertView.findViewById(R.id.user_add);
			holder.tv_name= (TextView) convertView.findViewById(R.id.user_name);
			holder.img= (MyCircleImageView) convertView.findViewById(R.id.msg_head);
			holder.rl_item= (RelativeLayout) convertView.findViewById(R.id.slt_doc_rl);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(lists.get(position).getNickname());
		// An empty profession and the literal text "null" both count as missing and clear the
		// field, which a recycled row needs; e.g. "Cardiology" shows as "(Cardiology)".
		if(lists.get(position).getProfession().equals("")||lists.get(position).getProfession().equals("null")){
			holder.tv_hos.setText("");
		} else {
			holder.tv_hos.setText("("+lists.get(position).getProfession()+")");
		}
		// The hospital follows the same rule but is shown without parentheses.
		if(lists.get(position).getHospital().equals("")||lists.get(position).getHospital().equals("null")){
			holder.tv_content.setText("");
		} else {
			holder.tv_content.setText(lists.get(position).getHospital());
		}
		String imgurl=lists.get(position).getAvatar();
		long time=System.currentTimeMillis();
		// The time-suffixed string serves as both view tag and load key, and it differs on each
		// bind.
		holder.img.setTag(imgurl+"/"+time);
		InWatchApp.caller.loadBitmaps(holder.img, imgurl,mCustomListView, imgurl+"/"+time,"0","0","0");
		// A new listener is attached on every bind, so a recycled row opens the doctor at its
		// current position.
		holder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both stored values must be non-null and non-empty to count as an existing
				// doctor; either way the same doctor page opens.
				if(doctorname!=null&&doctorid!=null&&!doctorname.equals("")&&!doctorid.equals("")) {
					Bundle bundle=new Bundle();
					// putSerializable needs DoctorListInfo to be Serializable; the activity
					// receives the whole doctor object.
					bundle.putSerializable("info",lists.get(position));
					UIUtils.startActivity(mContext, DoctorSelectWebViewActivity.class,bundle);
				} else {
					Bundle bundle=new Bundle();
					bundle.putSerializable("info",lists.get(position));
					UIUtils.startActivity(mContext, DoctorSelectWebViewActivity.class,bundle);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views, fetched once per inflated row.
	 */
	class Holder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_hos;
		TextView tv_add;
		MyCircleImageView img;
		RelativeLayout rl_item;
	}
}
