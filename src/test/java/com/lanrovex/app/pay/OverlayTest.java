/*
 * Robolectric tests for the map screen that marks nearby places and the doctors at them. Each test
 * starts the stub server and opens OverlayActivity. It reaches private fields of the activity and
 * of the Baidu map by reflection to prime the geocoder, inject server replies and count overlays.
 * The geocoder is primed between create() and start(), since it is read out of the created
 * activity. The test then waits for the activity's mAddress to become 北京市.
 */
package com.lanrovex.app.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.OverlayActivity;
import com.lanrovex.app.activity.ServicePackActivity;
import com.wjq.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	/**
	 * Reads a field declared on the object's own class; getDeclaredField does not see inherited
	 * fields. Reflection errors become an AssertionError, so the test fails instead of throwing a
	 * checked exception.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes a field found the same way as field(); failures also become an AssertionError.
	 */
	private static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Makes the shadowed geocoder answer every reverse lookup with one address whose admin area is
	 * 北京市. It follows activity.mSearch.geocoder, so each test calls it after create().
	 */
	private static void knowBeijing(OverlayActivity a) {
		Address beijing = new Address(Locale.CHINA);
		beijing.setAdminArea("北京市");
		shadowOf((Geocoder) field(field(a, "mSearch"), "geocoder")).setFromLocation(Collections.singletonList(beijing));
	}

	@Test
	public void nearbyDoctorsShownAsMarkers() {
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		// Fixes the last known GPS position at 39.91, 116.41; the lat extra checked at the end
		// comes from this value.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// Only created, so the geocoder can be primed before start() and resume().
		ActivityController<OverlayActivity> c = Robolectric.buildActivity(OverlayActivity.class).create();
		OverlayActivity a = c.get();
		Address beijing = new Address(Locale.CHINA);
		beijing.setAdminArea("北京市");
		// the platform geocoder of the test device knows the place
		shadowOf((Geocoder) field(field(a, "mSearch"), "geocoder")).setFromLocation(Collections.singletonList(beijing));
		c.start().resume().visible();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// This is the map's own list, not a copy, so the waitFor lambda sees overlays as they are
		// added.
		List<?> overlays = (List<?>) field(map, "overlays");
		// three nearest places (dots) and a bubble for each of the two doctors among them
		TestSupport.waitFor(() -> overlays.size() == 5 && "北京市".equals(field(a, "mAddress")));

		((BaiduMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick((Marker) overlays.get(3));
		// Index 3 is the first bubble after the three dots at 0–2. Clicking it must open doctor
		// 2's screen and carry the geocoded address.
		Intent doctor = shadowOf(a).getNextStartedActivity();
		assertEquals("2", doctor.getStringExtra("doctorid"));
		assertEquals("北京市", doctor.getStringExtra("address"));

		// The button with id four opens the service pack list, passing the latitude as the string
		// 39.91.
		a.findViewById(R.id.four).performClick();
		Intent packs = shadowOf(a).getNextStartedActivity();
		assertEquals(ServicePackActivity.class.getName(), packs.getComponent().getClassName());
		assertEquals("39.91", packs.getStringExtra("lat"));
	}

	@Test
	public void placesOfAnyCountDrawn() throws Exception {
		// Replies are fed straight into meHandler here, so the place count can be chosen freely.
		TestSupport.startServer();
		ActivityController<OverlayActivity> c = Robolectric.buildActivity(OverlayActivity.class).create();
		OverlayActivity a = c.get();
		knowBeijing(a);
		c.start().resume().visible();
		List<?> overlays = (List<?>) field(((MapView) a.findViewById(R.id.bmapView)).getMap(), "overlays");
		// The activity's handler for the places reply; calling onSuccess acts as if the server had
		// answered.
		JsonHttpResponseHandler places = (JsonHttpResponseHandler) field(a, "meHandler");
		String doctor = "{userid: '2', nickname: '王医生', profession: '内科', avatar: ''}";

		// no place near the user: nothing to draw
		places.onSuccess(new JSONObject("{code: 200, data: []}"));
		// one place: its dot and its doctor's bubble
		places.onSuccess(new JSONObject("{code: 200, data: [{lat: '39.91', lng: '116.41', doctor: [" + doctor + "]}]}"));
		// The test expects one dot and one bubble after the one-place reply.
		TestSupport.waitFor(() -> overlays.size() == 2 && "北京市".equals(field(a, "mAddress")));
		// four places, the doctor at the fourth: four dots and a bubble
		places.onSuccess(new JSONObject("{code: 200, data: [{lat: '39.91', lng: '116.41', doctor: []}, {lat: '39.92', lng: '116.42', doctor: []},"
				+ " {lat: '39.93', lng: '116.43', doctor: []}, {lat: '39.94', lng: '116.44', doctor: [" + doctor + "]}]}"));
		// The fourth place's bubble is expected last, at index 6.
		TestSupport.waitFor(() -> overlays.size() == 7);
		((BaiduMap.OnMarkerClickListener) field(((MapView) a.findViewById(R.id.bmapView)).getMap(), "onMarkerClickListener"))
				.onMarkerClick((Marker) overlays.get(6));
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("doctorid"));
	}

	@Test
	public void locationSentAgainAfterFailedRequest() {
		TestSupport.startServer();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Not yet created, so meHandler can be swapped before the lifecycle starts.
		ActivityController<OverlayActivity> c = Robolectric.buildActivity(OverlayActivity.class);
		OverlayActivity a = c.get();
		// the first request fails (a server error)
		JsonHttpResponseHandler places = (JsonHttpResponseHandler) field(a, "meHandler");
		// An array, because the anonymous handler below cannot assign a local variable.
		boolean[] failed = {false};
		set(a, "meHandler", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Turns the first successful reply into a failure delivered to the real handler.
				places.onFailure(new IOException("HTTP 500"), "");
				failed[0] = true;
			}
		});
		c.create();
		knowBeijing(a);
		c.start().resume().visible();
		// Once the failure has been handled, the real handler is put back so later replies are
		// processed normally.
		TestSupport.waitFor(() -> failed[0]);
		set(a, "meHandler", places);

		// the next fix sends the location again
		TestSupport.advance(1000);
		// Moving the clock on by 1000 ms brings the next fix. The location is sent again, and the
		// reply gives the same five overlays as in the first test.
		List<?> overlays = (List<?>) field(((MapView) a.findViewById(R.id.bmapView)).getMap(), "overlays");
		TestSupport.waitFor(() -> overlays.size() == 5 && "北京市".equals(field(a, "mAddress")));
	}
}
