/*
 * Collects a new user's sign-up details (phone, SMS code, names, password, sex, disease, birth
 * year and month, expense choice, terms box), checks them locally and submits them through
 * EyishengAPI.register. onCreate runs initView, which fills the static year and month arrays
 * before the spinner adapters read them, and then sends a record event. Spinner listeners copy
 * each selection into mDistase, mYear and mMonth. onClick toggles paired image views whose enabled
 * flag stands for the choice, and register reads all of this state at submit time. Two response
 * handlers close the progress dialog and report the server result, and a countdown locks the code
 * button for sixty seconds after each code request.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.R;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInWatchActivity extends Activity implements View.OnClickListener {
	public AQuery aq;
	public EditText mNumEt;
	public EditText mYanzhengEt;
	public EditText mNicknameEt;
	public EditText mTruenameEt;
	public EditText mPwdEt;
	public EditText mPwdAgainEt;
	private ImageView mSexMan;
	private ImageView mSexWoman;
	private ImageView mExpenseYesView;
	private ImageView mExpenseNoView;
	public Button mNextStepBtn;
	public Button mYanzhengBtn;
	public Spinner mDiseaseSpinner;
	public Spinner mYearSpinner;
	public Spinner mMonthSpinner;
	/**
	 * Disease labels from the spinnername string array; the disease adapter and its listener both
	 * index into it by position.
	 */
	private String[] mItems;
	private CheckBox mXieYi;
	/**
	 * These hold the last selections from the three spinners; each stays null until its listener
	 * fires, and register sends it as it is.
	 */
	private String mDistase;
	private String mYear;
	private String mMonth;
	/**
	 * Progress dialog opened by register; every handler callback dismisses it when it is set.
	 */
	private Dialog dialog = null;
	/**
	 * Static so that the year and month adapters and listeners can reach them; initContent must
	 * run before those adapters are attached, or getCount would read a null array.
	 */
	public static String[] yearContent = null;
	public static String[] monthContent = null;

	// 获取验证码回应
	JsonHttpResponseHandler mCodeHandler = new JsonHttpResponseHandler() {
		// Only a "502" code gets a message (the daily SMS limit). Any other code is accepted
		// without feedback, and a response lacking "code" ends in the caught JSONException.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (response.getString("code").equals("502")) {
					Toast.makeText(RegisterInWatchActivity.this,
							"您今日发送的短信次数已达上限，请次日重试！",
							Toast.LENGTH_SHORT).show();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both failure overloads, JSON body or plain text, show the same retry message; the
		// countdown started in yanzheng keeps running either way.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(RegisterInWatchActivity.this,
					"获取验证码失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(RegisterInWatchActivity.this,
					"获取验证码失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}

	};

	// 注册结果处理
	JsonHttpResponseHandler mCommonHandler = new JsonHttpResponseHandler() {
		// Maps the server code: 200 shows the success string and finishes the activity, 205
		// reports an existing user, and anything else shows the server's "message" field. Each
		// branch dismisses the progress dialog first.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				L.d(response.toString());
				int code = response.getInt("code");
				if (code == 200) {
					if (dialog != null)
						dialog.dismiss();
					makeToast(getResources().getString(
							R.string.register_success));
					finish();
				} else if (code == 205) {
					if (dialog != null)
						dialog.dismiss();
					makeToast("用户已存在");
				} else {
					if (dialog != null)
						dialog.dismiss();
					makeToast(response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A failure with a JSON body shows the throwable's own message, while the plain-text
		// overload below shows a fixed text.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(RegisterInWatchActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(RegisterInWatchActivity.this, "注册失败",
					Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		initView();
		
		// Sends a record event when the screen opens; the third argument 10 and the code "0001"
		// set it apart from the event sent on submit, which uses 0 and "0002".
		EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(this), 10,
              1, "", 1, 1, "00", "0001",
              ReadPhoneInfo.getTimeStemp(), new RecordHandler(this));
	}
	
	/**
	 * Builds 70 birth years counting down from the current year, so position 0 is this year and
	 * position 69 is 69 years earlier, plus 12 month strings.
	 */
	public void initContent(){
		Calendar calendar=Calendar.getInstance();
		int curYear=calendar.get(Calendar.YEAR);
		yearContent=new String[70];
		for(int i=0;i<70;i++){
			yearContent[i]=String.valueOf(curYear-i);
		}
		
		monthContent=new String[12];
		for(int i=0;i<12;i++){
			monthContent[i]=String.valueOf(i+1);
			// Pads single digits: i=0 gives "1", which becomes "01", while i=9 gives "10", which
			// is kept. The month in the submitted date therefore always has two digits.
			if(monthContent[i].length()<2){
				monthContent[i]="0"+monthContent[i];
			}
		}
	}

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
	 * Order matters here: initContent runs before the year and month adapters are built, and the
	 * default choices are applied last through simulated clicks so that onClick sets the enabled
	 * flags.
	 */
	private void initView() {
		aq = new AQuery(this);
		aq.id(R.id.text_title).text("填写个人信息");
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick");
		initContent();
		mNextStepBtn = (Button) findViewById(R.id.btn_nextstep);
		mYanzhengBtn = (Button) findViewById(R.id.btn_yanzheng);
		mNumEt = (EditText) findViewById(R.id.et_input_num);
		mNicknameEt = (EditText) findViewById(R.id.et_input_nickname);
		mTruenameEt = (EditText) findViewById(R.id.et_input_truename);
		mYanzhengEt = (EditText) findViewById(R.id.et_input_yanzheng);
		mPwdEt = (EditText) findViewById(R.id.et_input_pwd);
		mPwdAgainEt = (EditText) findViewById(R.id.et_input_pwd_again);
		mSexMan = (ImageView) findViewById(R.id.sex_man);
		mSexWoman = (ImageView) findViewById(R.id.sex_woman);
		mXieYi = (CheckBox) findViewById(R.id.xieyi_check);
		mExpenseYesView = (ImageView) findViewById(R.id.expense_yes);
		mExpenseNoView = (ImageView) findViewById(R.id.expense_no);

		mSexMan.setOnClickListener(this);
		mSexWoman.setOnClickListener(this);
		mExpenseYesView.setOnClickListener(this);
		mExpenseNoView.setOnClickListener(this);
		mNextStepBtn.setOnClickListener(this);
		mYanzhengBtn.setOnClickListener(this);

		// Nickname and real name are each capped at six characters as the user types.
		InputFilter[] numFilter = { new InputFilter.LengthFilter(6) };
		mNicknameEt.setFilters(numFilter);
		InputFilter[] numFilter2 = { new InputFilter.LengthFilter(6) };
		mTruenameEt.setFilters(numFilter2);

		mDiseaseSpinner = (Spinner) findViewById(R.id.spinner_first);
		mYearSpinner=(Spinner) findViewById(R.id.spinner_y);
		mMonthSpinner=(Spinner) findViewById(R.id.spinner_m);
		mItems = getResources().getStringArray(R.array.spinnername);
		MyAdapter adapter = new MyAdapter(this);
		MyYearAdapter yadapter = new MyYearAdapter(this);
		MyMonthAdapter madapter = new MyMonthAdapter(this);
		mDiseaseSpinner.setAdapter(adapter);
		// Preselects the disease entry at position 4, so mItems needs at least five labels; the
		// second argument asks for an animated change.
		mDiseaseSpinner.setSelection(4, true);
		mYearSpinner.setAdapter(yadapter);
		mMonthSpinner.setAdapter(madapter);
		
		mDiseaseSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mDistase=mItems[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		mYearSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// The year adapter shows the same static array, so the spinner position maps
				// straight to the displayed year.
				mYear=RegisterInWatchActivity.yearContent[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mMonthSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				mMonth=RegisterInWatchActivity.monthContent[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// performClick goes through onClick, which disables the male and expense-yes views. A
		// disabled view marks the chosen option, and register reads it back through isEnabled.
		mSexMan.performClick();
		mExpenseYesView.performClick();
		mXieYi.setChecked(true);
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	// 注册
	private void register() {
		// Fields are checked in a fixed order and only the first problem is shown: phone, code,
		// nickname, real name, password, confirmation, match, then the terms box. Blank means
		// empty after trim, but the match test compares the untrimmed passwords.
		String name=mNumEt.getEditableText().toString();
		String nickname=mNicknameEt.getEditableText().toString();
		String truename = mTruenameEt.getEditableText().toString();
		String pwd=mPwdEt.getEditableText().toString();
		String pwd_again=mPwdAgainEt.getEditableText().toString();
		String yanzheng=mYanzhengEt.getEditableText().toString();
		if (name.trim().equals("")) {
			Toast.makeText(this, "请输入手机号",Toast.LENGTH_SHORT).show();
		}else if(yanzheng.trim().equals("")){
			Toast.makeText(this, "请输入验证码",Toast.LENGTH_SHORT).show();
		}else if(nickname.trim().equals("")){
			Toast.makeText(this, "请输入昵称",Toast.LENGTH_SHORT).show();
		}else if(truename.trim().equals("")){
			Toast.makeText(this, "请输入姓名",Toast.LENGTH_SHORT).show();
		}else if(pwd.trim().equals("")){
			Toast.makeText(this, "请输入密码",Toast.LENGTH_SHORT).show();
		}else if(pwd_again.trim().equals("")){
			Toast.makeText(this, "请输入确认密码",Toast.LENGTH_SHORT).show();
		}else if(!pwd.equals(pwd_again)){
			Toast.makeText(this, R.string.passwords_do_not_match,Toast.LENGTH_SHORT).show();
		}else if(!mXieYi.isChecked()){
			Toast.makeText(this, "您必须同意我们的服务条款才能继续注册",Toast.LENGTH_SHORT).show();
		}else {
			// Only when a network is available does it open the non-closable progress dialog that
			// mCommonHandler later dismisses; otherwise it shows a toast and sends nothing.
			if (NetUtil.isNetworkAvailable(this) == true) {
				dialog = ToastUtils.showToastDialogNoClose(this, "正在注册",
						Toast.LENGTH_LONG, true);
												
				// Sex and expense come from the enabled flags. If the male view is disabled
				// (chosen), sex is "1", otherwise "2". If expense-yes is chosen, the value is "1",
				// otherwise "0". The birth date is always the first of the month, so month "03"
				// gives year-03-01.
				EyishengAPI.register(name, yanzheng, mSexMan.isEnabled()?"2":"1", mDistase, 
						mYear+"-"+mMonth+"-01", truename, nickname, mExpenseYesView.isEnabled()?"0":"1", 
						pwd, mCommonHandler);
				
				// The submit record event goes out right after the register request, without
				// waiting for its result.
				EyishengAPI.record(ReadPhoneInfo.getInfo(), ReadPhoneInfo.getDeviceInfo(this), 0,
                      1, "", 1, 1, "00", "0002",
                      ReadPhoneInfo.getTimeStemp(), new RecordHandler(this));
				
			} else {
				makeToast(getResources().getString(
						R.string.network_not_available));
			}
		}
	}

	// 通用弹出提示
	public void makeToast(String s) {
		Toast.makeText(RegisterInWatchActivity.this, s, Toast.LENGTH_SHORT)
				.show();
	}

	// 我的协议
	public void onMyAgreementClick(View v) {
		UIUtils.startActivity(this, AgreementActivity.class);
	}

	@Override
	public void onClick(View v) {
		// Each option pair is exclusive: a click disables the tapped view and enables its partner.
		// After the initial simulated clicks, exactly one view in each pair is disabled.
		switch (v.getId()) {
		case R.id.btn_nextstep:
			register();
			break;
		case R.id.btn_yanzheng:
			yanzheng();
			break;
		case R.id.sex_man:
			mSexMan.setEnabled(false);
			mSexWoman.setEnabled(true);
			break;
		case R.id.sex_woman:
			mSexMan.setEnabled(true);
			mSexWoman.setEnabled(false);
			break;
		case R.id.expense_yes:
			mExpenseYesView.setEnabled(false);
			mExpenseNoView.setEnabled(true);
			break;
		case R.id.expense_no:
			mExpenseYesView.setEnabled(true);
			mExpenseNoView.setEnabled(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Requires only a non-blank phone number. The sixty-second countdown starts before the request
	 * is sent, and a failed request does not stop it.
	 */
	public void yanzheng() {
		String name = mNumEt.getEditableText().toString();
		if (name.trim().equals("")) {
			Toast.makeText(this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
		} else {
			// 60000 ms in total with a tick every 1000 ms.
			TimeCount time = new TimeCount(60000, 1000);
			time.start();
			EyishengAPI.getPhoneCode(name, mCodeHandler);
		}
	}

	// 倒计时处理
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the label and re-enables clicks only when the full minute has run out.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			mYanzhengBtn.setText("获取验证码");
			mYanzhengBtn.setClickable(true);
		}

		/**
		 * Shows whole seconds left by integer division, so 42500 ms displays 42. Clickability is
		 * switched off again on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mYanzhengBtn.setClickable(false);
			mYanzhengBtn
					.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Back closes the screen through UIUtils.closeActivity. Every key, back included, returns
	 * false, so the key is reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}

	/**
	 * Serves the disease labels from mItems. getItem and getItemId return null and 0, so the
	 * selection is read by position rather than through the adapter.
	 */
	private class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row together with the TextView cached in its tag, and inflates
			// disease_item only when no row is passed in.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.disease_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(mItems[position]);
			return convertView;
		}

		private LayoutInflater mInflater;
	}

	/**
	 * Caches the title TextView of a disease row so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView title;
	}
	
	/**
	 * Same row layout and recycling as MyAdapter, but the labels come from the static yearContent
	 * array filled by initContent.
	 */
	private class MyYearAdapter extends BaseAdapter {

		public MyYearAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return RegisterInWatchActivity.yearContent.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			yViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.disease_item, null);
				holder = new yViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				convertView.setTag(holder);
			} else {
				holder = (yViewHolder) convertView.getTag();
			}

			holder.title.setText(RegisterInWatchActivity.yearContent[position]);
			return convertView;
		}

		private LayoutInflater mInflater;
	}
	
	/**
	 * Month counterpart of MyYearAdapter, reading the two-digit strings in monthContent.
	 */
	private class MyMonthAdapter extends BaseAdapter {

		public MyMonthAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return RegisterInWatchActivity.monthContent.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.disease_item, null);
				holder = new mViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				convertView.setTag(holder);
			} else {
				holder = (mViewHolder) convertView.getTag();
			}

			holder.title.setText(RegisterInWatchActivity.monthContent[position]);
			return convertView;
		}

		private LayoutInflater mInflater;
	}
	public final class yViewHolder {
		public TextView title;
	}
	public final class mViewHolder {
		public TextView title;
	}

}
