package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.AlbumHelper;
import com.lanrovex.app.activity.PhotoGirdActivity;
import com.lanrovex.app.data.model.ImageBucket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoGirdTest {

	@Test
	public void photoPickedFromTheDevicesImagesIsReturnedToTheCaller() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Photos.add(app, "a.png");
		String picked = Photos.path(app, Photos.add(app, "b.png"));
		AlbumHelper.getHelper().init(app);
		List<ImageBucket> buckets = AlbumHelper.getHelper().getImagesBucketList();
		assertEquals(2, buckets.get(0).count);

		Intent in = new Intent(app, PhotoGirdActivity.class).putExtra(PhotoGirdActivity.EXTRA_IMAGE_LIST,
				(Serializable) buckets.get(0).imageList);
		PhotoGirdActivity grid = Robolectric.buildActivity(PhotoGirdActivity.class, in).setup().get();
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		photos.performItemClick(null, 1, 1);
		grid.findViewById(R.id.bt).performClick();
		assertEquals(200, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());
		assertEquals(picked, InWatchApp.headPath);
	}
}
