/*
 * Feeds a grid from a list of ImageItem: each cell shows a thumbnail decoded at reduced size from
 * the item's thumbnail path, plus a selection marker that is visible only when the item is
 * selected.
 */
package com.lanrovex.app.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrovex.app.R;
import com.lanrovex.app.data.model.ImageItem;

import java.util.List;

/** 图片网格：缩略图与选中标记 */
public class PhotoGirdAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> dataList;

	public PhotoGirdAdapter(Context context, List<ImageItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
		ImageItem item = dataList.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of the width and height, so one sixty-fourth of the pixels; an
		// 800x600 thumbnail becomes 100x75. If the file cannot be decoded, decodeFile yields null
		// and the cell's image is cleared.
		options.inSampleSize = 8;
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(item.thumbnailPath, options));
		// Set on every call because a recycled cell may still show the previous item's marker.
		convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
