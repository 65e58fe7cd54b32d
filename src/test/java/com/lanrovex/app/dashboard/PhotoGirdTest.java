/*
 * Checks picking a photo from the device's images. Two PNGs are added to the media store, the
 * first album is opened from PhotoChooseActivity, and the second photo is chosen in the grid.
 * Confirming returns code 200, finishes the grid and stores the photo's file path in
 * InWatchApp.headPath. Passing 200 back then finishes the album screen too.
 */
package com.lanrovex.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.GridView;
import android.widget.ListView;

import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.activity.PhotoChooseActivity;
import com.lanrovex.app.activity.PhotoGirdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoGirdTest {

	@Test
	public void photoPickedFromTheDevicesImagesIsReturnedToTheAlbumScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Photos.add(app, "a.png");
		// Keeps the file path of the second image, the one that index 1 of the grid picks below.
		String picked = Photos.path(app, Photos.add(app, "b.png"));

		PhotoChooseActivity albums = Robolectric.buildActivity(PhotoChooseActivity.class).setup().get();
		((ListView) albums.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
		PhotoGirdActivity grid = Robolectric.buildActivity(PhotoGirdActivity.class, open.intent).setup().get();
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		// Both images added above are in this album.
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		grid.findViewById(R.id.bt).performClick();

		assertEquals(200, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());
		assertEquals(picked, InWatchApp.headPath);
		// The album screen answers code 200 from the grid by finishing.
		shadowOf(albums).receiveResult(open.intent, 200, null);
		assertTrue(albums.isFinishing());
	}
}
