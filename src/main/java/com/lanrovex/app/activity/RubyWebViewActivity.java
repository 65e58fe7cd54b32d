/*
 * Shows a screen sized like a dialog whose content depends on the "code" extra, and on a tap
 * forwards "rubyCode" to WebViewActivity. onCreate binds the views, stores itself in a static
 * field, reads both extras, chooses which views are visible and then resizes the window. Tapping
 * the image or the message starts the web page and closes this screen.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.umeng.analytics.MobclickAgent;

public class RubyWebViewActivity extends Activity implements View.OnClickListener {

	private ImageView img_chai;
	private TextView tv_no, tv_msg;
	private String code = "";
	private String rubyCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruby);
		initView();
		mWebViewInstance = this;
		initData();
		// "0" shows only img_chai, "400031" shows tv_msg and tv_no, and any other value hides all
		// three.
		if (code.equals("0")) {
			img_chai.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.GONE);
			tv_no.setVisibility(View.GONE);

		} else if (code.equals("400031")) {
			img_chai.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			tv_no.setVisibility(View.VISIBLE);
		}else{
			img_chai.setVisibility(View.GONE);
			tv_msg.setVisibility(View.GONE);
			tv_no.setVisibility(View.GONE);
		}
		dialog();
	}

	private void initView() {
		img_chai = (ImageView) findViewById(R.id.img_chai);
		img_chai.setOnClickListener(this);

		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_no.setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setOnClickListener(this);

	}

	/**
	 * Dialog弹出框
	 */
	@SuppressWarnings("deprecation")
	public void dialog() {

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// On a 1080×1920 display this gives a height of 1344 and a width of 972 pixels; the int
		// cast drops fractions.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.7f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Returns the instance that onCreate last stored, and builds one only if none has been stored
	 * yet.
	 */
	public static RubyWebViewActivity getInstance() {
		if (mWebViewInstance == null) {
			synchronized (RubyWebViewActivity.class) {
				if (mWebViewInstance == null) {
					mWebViewInstance = new RubyWebViewActivity();
				}
			}
		}
		return mWebViewInstance;
	}

	private static RubyWebViewActivity mWebViewInstance;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Both extras are read from getExtras(), so the starting intent must carry a bundle.
		code = getIntent().getExtras().getString("code");
		rubyCode = getIntent().getExtras().getString("rubyCode");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only img_chai and tv_msg lead anywhere, and both open the same page.
		case R.id.img_chai:
			startActivityRuby();
			break;
		case R.id.tv_msg:
			startActivityRuby();
			break;
		}
	}

	/**
	 * 跳转页面
	 */
	public void startActivityRuby() {
		Intent i = new Intent();
		i.setClass(this, WebViewActivity.class);
		// Passes index 47 and rubyCode on; finish afterwards removes this screen from the back
		// stack.
		i.putExtra("index", 47);
		i.putExtra("code", rubyCode);
		startActivity(i);
		finish();
	}

}
