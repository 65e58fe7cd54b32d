/*
 * Shows details of the paired watch. Serial number and address come from the stored
 * BlueToothModel, while ROM version and battery level arrive later from
 * InWatchBlueUtils.readDeviceInfo through the handler. After the handler sets the ROM version, it
 * asks the server whether a newer ROM exists and keeps the reply in newRom. The download runnable
 * reads newRom on its own thread and writes the file into the "rom" cache folder. The battery
 * row's text also serves as state: tapping it picks a toast by matching that text.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.bluetooth.InWatchBlueUtils;
import com.lanrovex.app.data.model.BlueToothModel;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.CommonAPI;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWatchActivity extends BaseActivity implements View.OnClickListener {

	private TextView watch_name, watch_code, watch_type, watch_mac;
	private TextView watch_rom_ver, watch_dianliang;
	private ImageView is_new_ver_img;
	/**
	 * Set only by a version check that returns code 0; while it is null the download runnable just
	 * logs a warning.
	 */
	private RomInfo newRom = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_watch);
		initView();
		// The reply comes back later through handler, so the version and battery rows are only
		// filled after onCreate returns.
		loadDeviceInfo();// 从设备获取信息
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.about_watch);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.watch_rom_update_layout).setOnClickListener(this);
		findViewById(R.id.battery_toast).setOnClickListener(this);
		watch_name = (TextView) findViewById(R.id.watch_name);
		watch_code = (TextView) findViewById(R.id.watch_code);
		watch_type = (TextView) findViewById(R.id.watch_type);
		watch_mac = (TextView) findViewById(R.id.watch_mac);

		watch_rom_ver = (TextView) findViewById(R.id.watch_rom_ver);
		watch_dianliang = (TextView) findViewById(R.id.watch_dianliang);

		is_new_ver_img = (ImageView) findViewById(R.id.is_new_ver_img);
		is_new_ver_img.setVisibility(View.GONE);
	}

	private void initData() {
		// Looks up the stored record by the logged-in user's device address; only the serial and
		// address come from it, and name and type are fixed strings.
		BlueToothModel model = BlueToothModel.loadBlueToothModel(UserInfo.loginUser.deviceAddress);
		watch_name.setText("LanroVexWatch Pi");
		watch_code.setText(model.snCode);
		watch_type.setText("P2");
		watch_mac.setText(model.deviceAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AboutWatchActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		case R.id.battery_toast:
			// Matches the displayed battery text against each level string; if none matches, for
			// example before device info has arrived, no toast is shown.
			if (watch_dianliang.getText().toString().equals(this.getString(R.string.fine))) {
				Toast.makeText(getApplicationContext(), R.string.use_assured, Toast.LENGTH_LONG).show();
			} else if (watch_dianliang.getText().toString().equals(this.getString(R.string.commonly))) {
				Toast.makeText(getApplicationContext(), R.string.not_updata_watch, Toast.LENGTH_LONG).show();
			} else if (watch_dianliang.getText().toString().equals(this.getString(R.string.low))) {
				Toast.makeText(getApplicationContext(), R.string.easy_error, Toast.LENGTH_LONG).show();
			} else if (watch_dianliang.getText().toString().equals(this.getString(R.string.final_low))) {
				Toast.makeText(getApplicationContext(), R.string.change_battery, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * 下载新的rom.bin
	 */
	private void downloadRom() {
		Thread downLoadThread = new Thread(mdownRomRunnable);
		downLoadThread.start();
	}

	/**
	 * 从设备读取设备信息
	 */
	private void loadDeviceInfo() {
		InWatchBlueUtils.readDeviceInfo(this, handler);
	}

	/**
	 * 升级rom
	 */
	private void uploadRomToDevice() {

	}

	/**
	 * 检查rom版本是否有新版本
	 */
	private void checkRomHasNew() {
		// Sends the version text set by the handler as the current version, so this must run after
		// that text is filled in.
		CommonAPI.checkRomVer("" + UserInfo.loginUser.userId, watch_rom_ver.getText().toString(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, org.json.JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							int code = response.getInt("code");
							// Any other code leaves newRom unchanged; a missing field throws
							// JSONException, which is only printed.
							if (code == 0) {
								newRom = new RomInfo();
								newRom.app_address = response.getString("app_address");
								newRom.version = response.getString("version");
								newRom.version_code = response.getInt("version_code");
								newRom.force_update = response.getBoolean("force_update");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}

	class RomInfo {
		String version;
		int version_code;
		String app_address;
		boolean force_update = false;
	}

	/**
	 * Runs on the thread started by downloadRom and copies the response body in 1 KB chunks into
	 * inWatchPi.bin under the "rom" cache folder, replacing any earlier file.
	 */
	private Runnable mdownRomRunnable = new Runnable() {

		@Override
		public void run() {
			if (newRom != null && !TextUtils.isEmpty(newRom.app_address)) {
				try {
					System.out.println("Download start!!!");

					URL url = new URL(newRom.app_address);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小
					conn.getContentLength();
					InputStream is = conn.getInputStream();
					String romCacheDir = StorageManager.getCachedFolder(AboutWatchActivity.this, "rom");
					File romFile = new File(romCacheDir + "/inWatchPi.bin");
					FileOutputStream fos = new FileOutputStream(romFile);

					boolean canceled = false;
					byte[] buf = new byte[1024];
					do {
						int numread = is.read(buf);
						// A read of zero or less ends the copy; message 2 signals completion, and
						// the handler ignores that code.
						if (numread <= 0) {
							handler.sendEmptyMessage(2);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException e) {

					e.printStackTrace();

				}
			} else {
				L.w("Rom 下载地址为空！");
			}
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so it runs on the main looper
	 * and can update views for messages posted from the Bluetooth read and the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message other than 2 is expected to carry a JSONObject with integer verCode and
			// adc fields.
			if (msg.what != 2) {
				JSONObject json = (JSONObject) msg.obj;

				try {
					watch_rom_ver.setText("" + json.getInt("verCode"));
					int adc = json.getInt("adc");
					// Linear mapping where adc 330 gives 0 and each unit above adds about 1.27;
					// for example adc 370 gives 50.6, which falls in the 40 to 70 band.
					float percent = (adc - 330) * 1.2658228f;
					if (percent >= 70) {
						watch_dianliang.setText(R.string.fine);
					} else if (percent >= 40) {
						watch_dianliang.setText(R.string.commonly);
					} else if (percent >= 20) {
						watch_dianliang.setText(R.string.low);
					} else {
						watch_dianliang.setText(R.string.final_low);
					}

					checkRomHasNew();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	};

	@Override
	public void finish() {
		// Applies the slide animation on every close of this screen, including the system back
		// path.
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

}
