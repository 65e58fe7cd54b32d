/*
 * Tests unbinding from the account settings screen. Weibo and QQ bindings are made through the API
 * first. Each switch is tapped and must turn to the off drawable, and the server's bind list must
 * then be empty.
 */
package com.lanrovex.app.watch;

import static com.lanrovex.app.TestSupport.call;
import static com.lanrovex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lanrovex.app.R;
import com.lanrovex.app.TestSupport;
import com.lanrovex.app.activity.Setting3LoginActivity;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.CommonAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshUserData();
	}

	@Test
	public void unbindsWeiboAndQQ() throws Exception {
		String uid = Watch.newAccount("13911000003");
		UserInfo.loadLoginUser(Integer.parseInt(uid));
		UserInfo.loginUser.userPhone = "13911000003";
		// Weibo is bound with type 2 and QQ with type 3 before the screen opens, so both switches
		// start on.
		call(h -> CommonAPI.bindThird("wb" + uid, "2", uid, "微博用户", h));
		call(h -> CommonAPI.bindThird("qq" + uid, "3", uid, "QQ用户", h));

		Setting3LoginActivity a = Robolectric.buildActivity(Setting3LoginActivity.class).setup().get();
		ImageView sina = (ImageView) a.findViewById(R.id.bind_sina);
		// The drawable's source resource is read through its shadow; on means the server reported
		// the binding.
		waitFor(() -> sina.getDrawable() != null && shadowOf(sina.getDrawable()).getCreatedFromResId() == R.drawable.on);
		sina.performClick();
		waitFor(() -> sina.getDrawable() != null && shadowOf(sina.getDrawable()).getCreatedFromResId() == R.drawable.off);
		ImageView qq = (ImageView) a.findViewById(R.id.bind_qq);
		qq.performClick();
		waitFor(() -> shadowOf(qq.getDrawable()).getCreatedFromResId() == R.drawable.off);

		// After both taps the server must list no bindings for this user.
		assertEquals(0, call(h -> CommonAPI.getBindList(uid, h)).getJSONArray("bind").length());
	}
}
