/*
 * Feeds an endlessly paging image strip. Positions map onto the bitmap array by modulo, and
 * tapping a page opens a detail screen chosen by the matching id string.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Util.UIUtils;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.DetailActivity;
import com.lanrovex.app.activity.PhotoDetailActivity;

public class ViewFlowImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap[] bitmaps;
	private String[] ids;
	private Context mContext;

	/**
	 * A null context or inflater returns early, leaving bitmaps and ids unset.
	 */
	public ViewFlowImageAdapter(Context context,
			Bitmap[] bitmaps, String[] ids) {
		mContext=context;
		if (mContext == null) {
			return;
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater == null) {
			return;
		}
		this.bitmaps = bitmaps;
		this.ids=ids;
	}

	@Override
	public int getCount() {
		// endless paging: positions wrap around the bitmaps
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a bitmap.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled; the image and click listener are rebound
		// on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_flow_image_item,
					null);
		}
		((ImageView) convertView.findViewById(R.id.imgView))
				.setImageBitmap(bitmaps[position % bitmaps.length]);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				String id="0";
				// Without ids every page uses id "0"; ids wrap on their own length, e.g. with 3
				// ids position 7 reads ids[1].
				if(ids!=null) {
					id=ids[position%ids.length];
					bundle.putString("id", ids[position%ids.length]);
				}
				if(id.equals("0")){
					bundle.putString("id", id);
				} else {
					// An id such as "activity:abc" has the length of "activity:" cut off and opens
					// the photo screen with "abc", returning before the detail screen starts.
					if(id.startsWith("activity")) {
						bundle.putString("photoUri", id.substring("activity:".length()));
						UIUtils.startActivity(mContext, PhotoDetailActivity.class, bundle);
						return;
					} else {
						bundle.putString("id", id);
					}
				}
				// Every other id, "0" included, opens DetailActivity with it under "id".
				UIUtils.startActivity(mContext, DetailActivity.class, bundle);
			}
		});
		return convertView;
	}
}
