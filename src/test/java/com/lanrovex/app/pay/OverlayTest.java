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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void nearbyDoctorsShownAsMarkers() {
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.41);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		ActivityController<OverlayActivity> c = Robolectric.buildActivity(OverlayActivity.class).create();
		OverlayActivity a = c.get();
		Address beijing = new Address(Locale.CHINA);
		beijing.setAdminArea("北京市");
		// the platform geocoder of the test device knows the place
		shadowOf((Geocoder) field(field(a, "mSearch"), "geocoder")).setFromLocation(Collections.singletonList(beijing));
		c.start().resume().visible();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		List<?> overlays = (List<?>) field(map, "overlays");
		// three nearest places (dots) and a bubble for each of the two doctors among them
		TestSupport.waitFor(() -> overlays.size() == 5 && "北京市".equals(field(a, "mAddress")));

		((BaiduMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick((Marker) overlays.get(3));
		Intent doctor = shadowOf(a).getNextStartedActivity();
		assertEquals("2", doctor.getStringExtra("doctorid"));
		assertEquals("北京市", doctor.getStringExtra("address"));

		a.findViewById(R.id.four).performClick();
		Intent packs = shadowOf(a).getNextStartedActivity();
		assertEquals(ServicePackActivity.class.getName(), packs.getComponent().getClassName());
		assertEquals("39.91", packs.getStringExtra("lat"));
	}
}
