/*
 * Feeds a looping image carousel by reporting a practically endless item count and mapping each
 * position onto the bitmap and id arrays by remainder. Each item view, whether new or recycled,
 * gets a click handler that opens DetailActivity with the matching id.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.DetailActivity;

public class ViewFlowImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private Bitmap[] bitmaps;
	private String[] ids;

	public ViewFlowImageAdapter(Context context, Bitmap[] bitmaps,
			String[] ids) {
		mContext = context;

		if (mContext != null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mInflater != null) {
				this.bitmaps = bitmaps;
				this.ids = ids;
			}
		}
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the host scroll as if the list had no end; getView wraps
		// positions with modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null) {
			currentView = mInflater.inflate(R.layout.view_flow_image_item,
					null);
		}
		ImageView imageView = (ImageView) currentView
				.findViewById(R.id.imgView);
		// With 3 bitmaps, position 7 shows bitmaps[1]; an empty array makes the modulo throw
		// ArithmeticException.
		imageView.setImageBitmap(bitmaps[position % bitmaps.length]);

		// Replaced on every call, so a recycled view opens the id for its current position.
		currentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, DetailActivity.class);
				Bundle bundle = new Bundle();
				if(ids != null) {
					// ids wraps on its own length, so with 3 bitmaps and 2 ids, position 4 shows
					// bitmap 1 but sends id 0.
					bundle.putString("id",
							ids[position % ids.length]);
				} else {
					// Without ids, the detail screen receives "0".
					bundle.putString("id",
							"0");
				}
				i.putExtras(bundle);
				mContext.startActivity(i);
			}
		});

		return currentView;
	}
}
