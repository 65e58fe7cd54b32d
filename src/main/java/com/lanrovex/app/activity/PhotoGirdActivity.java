/*
 * Shows a list of ImageItem entries passed in the launching Intent as a grid and lets the user
 * pick one. Tapping a cell makes it the single selected item. The confirm button compresses that
 * image and finishes with result code 200, while the cancel text just finishes.
 */
package com.lanrovex.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 显示所有图片的界面
 * 
 */
public class PhotoGirdActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Comes from the "imagelist" extra; the grid redraws from the selection flags set on items
	 * that the adapter returns.
	 */
	List<ImageItem> dataList;
	GridView gridView;
	PhotoGirdAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	Button bt;
	/**
	 * Currently selected image, or null until the first tap; once set it never returns to null.
	 */
	private ImageItem item = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);

		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing until an image is tapped; an IOException leaves the screen open
				// with no result set.
				if (item != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						Bitmap imgMap = Bimp.revitionImageSize(
								PhotoGirdActivity.this, item.imagePath);
						imgMap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						imgMap.recycle();
						baos.flush();
						baos.close();
						setResult(200);							
						PhotoGirdActivity.this.finish();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		});

		TextView txtCancel = (TextView) findViewById(R.id.published_img_list_cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	/**
	 * 初始化，给gridView绑定适配器
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGirdAdapter(this, dataList);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (item == null) {
					item = (ImageItem) adapter.getItem(position);
					item.isSelected = !(item.isSelected);
				} else {
					item.isSelected = false; // 还原
					item = (ImageItem) adapter.getItem(position);
					item.isSelected = !(item.isSelected);
				}

				adapter.notifyDataSetChanged();
			}

		});

	}
}
