package com.lanrovex.app.doctor;

import static com.lanrovex.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrovex.app.activity.WebViewActivity;
import com.lanrovex.app.network.HttpManager;
import com.wjq.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@After
	public void tearDown() { disconnect(); }

	static Activity page(int index) {
		return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("index", index)).setup().get();
	}

	@Test
	public void misc() throws Exception {
		login(PHONE, PASSWORD);
		Activity p = page(6);
		Pages.exec(p, "shareQRCode", HttpManager.host + "/img/qr.png", "http://x/doc", "王医生", "");
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " showing " + d.isShowing());
		ViewGroup g = (ViewGroup) ((ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		g.getChildAt(1).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("保存"));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + new File(Environment.getExternalStorageDirectory(), "LanrovexDownload/qr.png").length());
		Pages.exec(p, "transfer", "1", "");
		System.out.println("TRANSFER " + shadowOf(p).getNextStartedActivity());
		Pages.exec(p, "share", "http://x/a", "http://x/i.png", "t");
		Pages.exec(p, "umengLog", "a", "b", "c");
		Pages.exec(p, "html5Log", "01", "0001");
		Pages.exec(p, "recharge");
		System.out.println("RECHARGE " + shadowOf(p).getNextStartedActivity());
		Pages.exec(p, "changeDoctorSucc");
		waitFor(() -> p.isFinishing());
		System.out.println("SUCC " + ShadowToast.getTextOfLatestToast() + " " + ValueStorage.getString("doctor_id"));
		Pages.exec(page(6), "goBack");
	}
}
