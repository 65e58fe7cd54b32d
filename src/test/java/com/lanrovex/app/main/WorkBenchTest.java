package com.lanrovex.app.main;

import static com.lanrovex.app.TestSupport.startServer;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lanrovex.app.R;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.fragment.FoundFragment;
import com.lanrovex.app.fragment.HomeFragment;
import com.lanrovex.app.fragment.MedicalFragment;
import com.lanrovex.app.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkBenchTest {

	static Fragment tab(WorkBenchActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/** Opens the main screen and waits until the carousel is loaded and the Home tab shown. */
	static WorkBenchActivity open() {
		startServer();
		WorkBenchActivity a = Robolectric.buildActivity(WorkBenchActivity.class).setup().get();
		waitFor(() -> tab(a) instanceof HomeFragment);
		return a;
	}

	@Test
	public void tabsSwitchAndBackTwiceExits() {
		WorkBenchActivity a = open();
		a.findViewById(R.id.buttom_found).performClick();
		waitFor(() -> tab(a) instanceof FoundFragment);
		a.findViewById(R.id.buttom_medical).performClick();
		waitFor(() -> tab(a) instanceof MedicalFragment);
		a.findViewById(R.id.buttom_setting).performClick();
		waitFor(() -> tab(a) instanceof SettingFragment);
		a.findViewById(R.id.buttom_home).performClick();
		waitFor(() -> tab(a) instanceof HomeFragment);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出爱肝一生", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
