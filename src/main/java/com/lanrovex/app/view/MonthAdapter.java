/*
 * Turns a list of monthly records into timeline rows, each with a month label, an upload date and
 * a strip of thumbnails. getView maps positions to records in reverse and toggles the connector
 * lines at the list ends. It rebuilds the thumbnail strip only when a recycled row now shows a
 * different record. Thumbnails load through the shared HttpCaller, which is given caseview as its
 * container, and tapping one opens the photo detail screen with that picture's URI.
 */
package com.lanrovex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.PhotoDetailActivity;
import com.lanrovex.app.network.HttpCaller;

import java.util.List;

public class MonthAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Created once per adapter and shared by the thumbnail loads of every row.
	 */
	public HttpCaller caller;
	private View caseview;
	
	@Override
	public int getCount() {
		// The record list is kept by reference, so changes made to it appear after
		// notifyDataSetChanged.
		return list.size();
	}

	private List<MonthRec> list;

	public MonthAdapter(List<MonthRec> monthRec_list, Context context,
			View caseview) {
		list = monthRec_list;
		this.ctx = context;
		this.caseview = caseview;
		caller=new HttpCaller(context);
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
	public View getView(final int position, View view, ViewGroup parent) {
		// items are shown in reverse list order
		final int y = list.size()-1-(position % list.size());
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.month_item, null);
			holder = new ViewHolder();
			holder.styleUp = (TextView) view
					.findViewById(R.id.tv_month_style_up);
			holder.styleBottom = (TextView) view
					.findViewById(R.id.tv_month_style_bottom);
			holder.tvMonth = (TextView) view.findViewById(R.id.tv_month);
			holder.uploadName = (TextView) view
					.findViewById(R.id.tv_month_upload_name);
			holder.uploadData = (TextView) view
					.findViewById(R.id.tv_month_upload_date);
			holder.pic = (LinearLayout) view.findViewById(R.id.pic_ll);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Connector lines: the top one is hidden on the first row, the bottom one on the last row,
		// and both when there is a single row. Middle rows show both.
		if (list.size() == 1) {
			holder.styleUp.setVisibility(View.INVISIBLE);
			holder.styleBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.styleUp.setVisibility(View.VISIBLE);
			holder.styleBottom.setVisibility(View.VISIBLE);
			// Position 0 is the top row and binds the last record in the list.
			if (position == 0) {
				holder.styleUp.setVisibility(View.INVISIBLE);
				holder.styleBottom.setVisibility(View.VISIBLE);
			}
			if (position == list.size() - 1) {
				holder.styleUp.setVisibility(View.VISIBLE);
				holder.styleBottom.setVisibility(View.INVISIBLE);
			}
		}
		// For example, with five records position 0 binds record 4 and position 4 binds record 0.
		MonthRec monthRec = list.get(y);
		final List<String> img_list = monthRec.getPic_list();
		final List<String> img_name = monthRec.getName();
		holder.tvMonth.setText(monthRec.getMonth() + "");
		holder.uploadName.setText("病历夹");
		holder.uploadData.setText("上传时间：" + monthRec.getUploadTime());

		holder.uploadData.setId(0);
		// The date view's tag holds the record index y, not the row position.
		holder.uploadData.setTag(y);

		if (holder.pic != null) {
			// Pictures are rebuilt only when the row is bound to another record than the one it
			// shows; the container's tag holds that record.
			if (holder.pic.getTag() != monthRec) {
				holder.pic.removeAllViews();
				holder.pic.setTag(monthRec);

				// img_list and img_name are read with the same index, so the name list needs at
				// least as many entries as the picture list.
				for (int i = 0; i < img_list.size(); i++) {
					// The current time is appended to the URL in the image view's tag, and the
					// same string is passed to loadBitmaps, so each load key differs from loads of
					// that URL made at other times.
					long time=System.currentTimeMillis();
					View root = LayoutInflater.from(ctx).inflate(
							R.layout.layout_month_item, null);
					holder.image = (ImageView) root.findViewById(R.id.image);
					holder.name = (TextView) root.findViewById(R.id.name);
					holder.image.setTag(img_list.get(i)+"/"+time);
					// k captures the loop index so that each click listener opens its own picture.
					final int k = i;
					holder.image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent i = new Intent();
							i.setClass(ctx, PhotoDetailActivity.class);
							i.putExtra("photoUri", img_list.get(k));
							ctx.startActivity(i);
						}

					});
					holder.name.setText(img_name.get(i));
					holder.pic.addView(root);
					caller.loadBitmaps(holder.image, img_list.get(i),
							caseview,img_list.get(i)+"/"+time,"0","0");
				}
			}
		}

		return view;
	}

	class ViewHolder {
		public TextView styleUp;
		public TextView styleBottom;
		public TextView tvMonth;
		public TextView uploadName;
		public TextView uploadData;
		public ImageView image;
		public TextView name;
		public LinearLayout pic;
	}

}
