/*
 * Shows the logged-in user's payment history as a list. onCreate binds the views, wires the back
 * button, then reads the "data" array from the current user's payment records. A non-empty array
 * gets a header row and a PayAdapter; an empty one only shows a toast. Each row is built from one
 * JSON object holding type, fee and time.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayReportActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iBack;
	private TextView tTitle;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payreport_layout);
		
		initViews();
		initEvents();
		initDatas();
	}
	
	private void initViews()
	{
		iBack = (ImageView)findViewById(R.id.btn_back);
		tTitle = (TextView)findViewById(R.id.tv_title);
		mListView = (ListView)findViewById(R.id.list);
	}
	
	private void initDatas()
	{
		tTitle.setText("缴费记录");
		
		try {
			// Requires UserInfo.loginUser and its payment_records to be set before this screen
			// opens; a missing "data" key throws JSONException, which is caught below and leaves
			// the list empty.
			JSONArray arr = UserInfo.loginUser.payment_records.getJSONArray("data");
			if ((arr != null) && (arr.length() != 0)) {
				View view = LayoutInflater.from(this).inflate(R.layout.headview_pay_record_layout, mListView, false);
				// The header is added before setAdapter, the order older ListView versions require
				// for header views.
				mListView.addHeaderView(view);
				mListView.setAdapter(new PayAdapter(arr));
			} else { 
				Toast.makeText(this, "当前没有缴费记录", Toast.LENGTH_SHORT).show();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void initEvents()
	{
		iBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == iBack)
		{
			finish();
		}
	}

	private class PayAdapter extends BaseAdapter {
		JSONArray arr = null;

		PayAdapter(JSONArray arr) {
			this.arr = arr;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the index has no element in the array.
			Object o = null;
			try {
				o = arr.get(position);
			}catch (JSONException e) {
				e.printStackTrace();
			}			
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(PayReportActivity.this).inflate(R.layout.listitem_pay_record_layout,parent, false);
				holder.tv_acount = (TextView) convertView.findViewById(R.id.tx_acount);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tx_type);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows are cleared first so a row whose JSON fails to parse shows blanks, not
			// values left from an earlier position.
			holder.tv_type.setText("");
			holder.tv_acount.setText("");
			holder.tv_time.setText("");
			try {
				JSONObject obj = arr.getJSONObject(position);
				String type = obj.getString("payment_type");
				// Only the codes "26" and "27" get their own labels; every other value falls to
				// the catch-all label.
				if (type.equals("26"))
					holder.tv_type.setText("现金");
				else if (type.equals("27"))
					holder.tv_type.setText("刷卡");
				else
					holder.tv_type.setText("其他");
				
				String acount = obj.getString("total_fee");
				holder.tv_acount.setText(acount);
			
				// payment_time is in seconds; append "000" to get milliseconds
				String time = obj.getString("payment_time");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// For example "1500000000" becomes 1500000000000 milliseconds; a non-numeric value
				// throws NumberFormatException, caught below, leaving the time blank.
				time = sdf.format(new Date(Long.valueOf(time+"000")));
				holder.tv_time.setText(time);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

		/**
		 * Caches the row's three text views through setTag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView tv_type;
			TextView tv_acount;
			TextView tv_time;
		}
	}

	
}
