/*
 * Walks the update flow against the local test server. MyAppUpdateUtil offers a newer version in
 * an AlertDialog, and accepting the offer starts DownloadService. The service then downloads the
 * package and starts an activity to install it. The work runs off the main thread, so each step is
 * reached through TestSupport.waitFor on the next visible effect: the dialog, the started service,
 * then the started activity.
 */
package com.lanrovex.app.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrovex.app.TestSupport;
import com.lanrovex.app.service.DownloadService;
import com.lanrovex.app.utils.MyAppUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Test
	public void newVersionIsOfferedDownloadedAndOpenedForInstall() throws Exception {
		// The server has to be up before the version check, which asks it for the latest version.
		TestSupport.startServer();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyAppUpdateUtil.getInstance(a).checkNewAppVersion();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：1.1.0", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda keep the intent; getNextStartedService removes it
		// from the queue, so it must be caught on the call that returns it.
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(a).getNextStartedService()) != null);
		Intent download = started[0];
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// captured intent and calls onStartCommand itself.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		Intent[] install = new Intent[1];
		// The install intent is looked for on the application's shadow, not the activity's.
		TestSupport.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Reading the file at the intent's data path and comparing its text proves the Uri names
		// the file the download really wrote.
		assertEquals("LANROVEX patient-1.1.0.apk", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}
}
