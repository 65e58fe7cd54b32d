/*
 * Lists MonthRec records in reverse order, so the last record in the list becomes the top row.
 * Each row shows the month and upload time, connector lines above and below, and a strip of
 * thumbnails inflated from the record's picture lists. Tapping a thumbnail opens
 * PhotoDetailActivity with the full-size URI at the same index. Thumbnails load through
 * InWatchApp.caller.loadBitmaps with the view passed in at construction.
 */
package com.lanrovex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Util.UIUtils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.PhotoDetailActivity;
import com.lanrovex.app.view.MonthRec;

import java.util.List;

public class MonthAdapter extends BaseAdapter {
	private Context ctx;
	private List<MonthRec> list;
	/**
	 * Passed to loadBitmaps as the view the loader works against, in place of the row's parent.
	 */
	private View caseview;
	class ViewHolder {
		public ImageView image;
		public TextView name;
		public LinearLayout pic;
		public TextView styleUp;
		public TextView styleBottom;
		public TextView tvMonth;
		public TextView uploadName;
		public TextView uploadData;

	}


	/**
	 * The list is not null-checked, so getCount and getView require a non-null list.
	 */
	public MonthAdapter(List<MonthRec> monthRec_list, Context context,
                        View cv) {
		list = monthRec_list;
		this.ctx = context;
		this.caseview = cv;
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView( int position, View view, ViewGroup parent) {
		ViewHolder holder;
		int pos = 0;
		// For a valid position the modulo leaves it unchanged; the next line reverses it, so with
		// three records position 0 reads index 2 and position 2 reads index 0.
		pos = position % list.size();
		 pos = list.size() -1 - pos;
		 if (view == null) {
			 view = LayoutInflater.from(ctx).inflate(R.layout.month_item, null);
			 holder = new ViewHolder();
			 holder.styleUp = (TextView) view.findViewById(R.id.tv_month_style_up);
			 holder.styleBottom = (TextView) view.findViewById(R.id.tv_month_style_bottom);
			 holder.tvMonth = (TextView) view.findViewById(R.id.tv_month);
			 holder.uploadName = (TextView) view.findViewById(R.id.tv_month_upload_name);
			 holder.uploadData = (TextView) view.findViewById(R.id.tv_month_upload_date);
			 holder.pic = (LinearLayout) (view.findViewById(R.id.pic_ll));
			 view.setTag(holder);
			 
		 }else{
			 holder = (ViewHolder)view.getTag();
		 }
		 // The first row hides the upper connector and the last row hides the lower one. A single
		 // row hides both. Middle rows show both.
		 if(list.size() == 1){
			 // Connector visibility follows the on-screen position, not the reversed record index.
			 holder.styleUp.setVisibility(View.INVISIBLE);
			 holder.styleBottom.setVisibility(View.INVISIBLE);
		 }else{
			 holder.styleUp.setVisibility(View.VISIBLE);
			 holder.styleBottom.setVisibility(View.VISIBLE);
			 if(position == 0){
				 holder.styleUp.setVisibility(View.INVISIBLE);
				 holder.styleBottom.setVisibility(View.VISIBLE);
			 }
			 if(position == list.size() - 1){
				 holder.styleUp.setVisibility(View.VISIBLE);
				 holder.styleBottom.setVisibility(View.INVISIBLE);
			 }
		 }

		 MonthRec rec = list.get(pos);
		 final List<String> img_list = rec.getPic_list();
		 final List<String> thumb_img_list = rec.getThumb_pic_list();
		 List<String> img_name = rec.getName();
		 holder.tvMonth.setText(String.valueOf(rec.getMonth()));
		 holder.uploadName.setText("病历夹");
		 holder.uploadData.setText("上传时间：" + rec.getUploadTime());
		 holder.uploadData.setId(0);
		 // The row's date view carries the record index it shows.
		 holder.uploadData.setTag(pos);
		 // Thumbnails are rebuilt only when the row is bound to another record than the one it
		 // shows; the container's tag holds that record.
		 if (holder.pic != null&& holder.pic.getTag() != rec) {
			 holder.pic.removeAllViews();
			 holder.pic.setTag(rec);
			 // The loop runs over the picture list and reads the thumbnail and name lists at the
			 // same index, so those lists need at least as many entries.
			 for( int i = 0; i < img_list.size(); i ++) {
				 // Taken per thumbnail so each one gets its own tag and load key.
				 long time = System.currentTimeMillis();
				 View itemView = LayoutInflater.from(ctx).inflate(R.layout.layout_month_item,
						 null);
				 // The holder's image and name fields are overwritten on each pass and end up
				 // pointing at the last thumbnail.
				 holder.image = (ImageView) itemView.findViewById(R.id.image);
				 holder.name = (TextView) itemView.findViewById(R.id.name);
				 holder.image.setTag(thumb_img_list.get(i) + "/" + time);
				 // A final copy of the loop index, so each listener opens its own picture.
				 final int y = i;
				 holder.image.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 Bundle bundle = new Bundle();
						 bundle.putString("photoUri", img_list.get(y));
						 UIUtils.startActivity(ctx, PhotoDetailActivity.class, bundle);
					 }
				 });
				 holder.name.setText(img_name.get(i));
				 holder.pic.addView(itemView);
				 InWatchApp.caller.loadBitmaps(holder.image, thumb_img_list.get(i), caseview, thumb_img_list.get(i) + "/" + time, "0","0","0");
			 }

		 }
		 return view;
	}
}
