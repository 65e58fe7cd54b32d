/*
 * Lists the device's albums with their image counts. Tapping one opens the grid picker with that
 * album's images, and a result code of 200 closes this screen too.
 */
package com.lanrovex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.ImageBucket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册：列出本机相册，点选后在 PhotoGirdActivity 中选图；选好（结果 200）即关闭
 */
public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the device record list layout: a title, a back button and a list.
		setContentView(R.layout.activity_payreport_layout);
		((TextView) findViewById(R.id.tv_title)).setText("选择相册");
		findViewById(R.id.btn_back).setOnClickListener(this);

		// init must come before the query, because the helper keeps the resolver from it.
		AlbumHelper.getHelper().init(getApplicationContext());
		final List<ImageBucket> buckets = AlbumHelper.getHelper().getImagesBucketList();
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			// Rows read as name（count）, in the same order as buckets, so positions match.
			names.add(b.bucketName + "（" + b.count + "）");
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoChooseActivity.this, PhotoGirdActivity.class);
				// AlbumHelper builds imageList as an ArrayList, which allows this Serializable
				// cast.
				intent.putExtra(PhotoGirdActivity.EXTRA_IMAGE_LIST, (Serializable) buckets.get(position).imageList);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including back, keeps this screen open.
		if (resultCode == 200) {
			finish();
		}
	}

	/**
	 * Only the back button uses this listener.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
