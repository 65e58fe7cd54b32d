/*
 * Runs a multi-step phone-number flow with one screen: new registration, password recovery,
 * changing the logged-in user's phone, and adding a phone for a third-party user. The MODE field
 * holds the current step. goNext sends the request for that step. mCommonHandler then reads MODE
 * when the reply arrives, moves it to the next step and swaps the visible inputs through
 * goToVerifyMode or goToPwdMode; goBack moves it back. The text watchers enable the next button
 * when the typed length fits the current step. MyThread counts down on a background thread and
 * posts each tick to mHandler, which re-enables the resend link.
 */
package com.lanrovex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.CommonAPI;
import com.lanrovex.app.utils.Const;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.security.SHA1Util;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;
import com.wjq.lib.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Step codes come in three groups: number entry, code verification, then password or phone
	 * change; MODE holds one of them and every branch below compares against these values.
	 */
	public static int REGISTER_NUM = 0;
	public static int REGISTER_VERIFY = 1;
	public static int REGISTER_PWD = 2;
	public static int FINDBACK_NUM = 4;
	public static int FINDBACK_VERIFY = 5;
	public static int FINDBACK_PWD = 6;
	public static int MODIFY_NUM = 7;
	public static int MODIFY_VERIFY = 8;
	public static int MODIFY_MODIFY = 9;
	public Button mNextStepBtn;
	public EditText mNumEt;
	public EditText mPwdEt;
	public EditText mOldPwdEt;
	public EditText mPwdAgainEt;
	public EditText mVerifyEt;
	public ImageView mClearBtn;
	private ImageView mClearAgainBtn;
	public TextView mResendTv;
	public TextView mTitleTv;
	public TextView mRegisterHintTv;
	/**
	 * mPwdExist turns true once the first password field holds 6 to 16 characters and is cleared
	 * only by clearInput. mPwdAgainExist tracks whether the second field is non-empty. Password
	 * steps need both flags before the button is enabled.
	 */
	private boolean mPwdExist = false;
	private boolean mPwdAgainExist = false;
	private String mMobileNum;
	private String mNewNum;
	/**
	 * Starts at REGISTER_NUM (0), so plain registration is the flow whenever onCreate matches no
	 * other mode string.
	 */
	public int MODE = 0;
	public boolean isThirdUserRegist = false;

	private Handler mHandler = null;
	/**
	 * Seconds left before resend becomes clickable; MyThread decrements it off the main thread and
	 * mHandler reads it to format the label.
	 */
	int countDown = 60;
	/**
	 * On focus gain, moves the hint into the view's tag and blanks it, then opens the soft
	 * keyboard. On focus loss, restores the hint from the tag, so the two calls must arrive in
	 * that order.
	 */
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText textView = (EditText) v;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
				final InputMethodManager imm = (InputMethodManager) textView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textView, 0);
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The launching intent must carry a "mode" string extra, because equals is called on it
		// directly.
		String mode = getIntent().getStringExtra("mode");
		if (mode.equals("findback")) {
			MODE = FINDBACK_NUM;
		} else if (mode.equals("modify_cellphone")) {
			MODE = MODIFY_NUM;
		} else if (mode.equals("third_user_register")) {
			isThirdUserRegist = true;
		}
		initView();
	}

	private void initView() {
		mNextStepBtn = (Button) findViewById(R.id.btn_nextstep);
		mNextStepBtn.setOnClickListener(this);
		mNumEt = (EditText) findViewById(R.id.et_input_num);
		mNumEt.addTextChangedListener(mWatcher);
		mNumEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		mPwdEt = (EditText) findViewById(R.id.et_input_pwd);
		mPwdEt.addTextChangedListener(mWatcher);
		mPwdEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		mPwdAgainEt = (EditText) findViewById(R.id.et_input_pwd_again);
		mPwdAgainEt.addTextChangedListener(mWatcherPwdAgain);
		mPwdAgainEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		mVerifyEt = (EditText) findViewById(R.id.et_input_verifycode);
		mVerifyEt.addTextChangedListener(mWatcher);
		mVerifyEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		mOldPwdEt = (EditText) findViewById(R.id.et_input_old_pwd);
		mOldPwdEt.addTextChangedListener(mWatcher);
		mOldPwdEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mResendTv = (TextView) findViewById(R.id.tv_resend);
		mResendTv.setOnClickListener(this);
		mResendTv.setClickable(false);
		mClearBtn = (ImageView) findViewById(R.id.btn_clear);
		mClearBtn.setOnClickListener(this);
		mClearAgainBtn = (ImageView) findViewById(R.id.btn_clear_pwd_again);
		mClearAgainBtn.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mRegisterHintTv = (TextView) findViewById(R.id.tv_register_hint);
		// Only the number-entry steps are set up here; the title and the hint line follow the
		// starting flow.
		if (MODE == FINDBACK_NUM) {
			mTitleTv.setText(R.string.back_password);
			mRegisterHintTv.setVisibility(View.GONE);
		} else if (MODE == MODIFY_NUM) {
			mTitleTv.setText(R.string.modify_phone_number);
			mRegisterHintTv.setVisibility(View.GONE);
		} else if (isThirdUserRegist) {
			mTitleTv.setText(R.string.completion_phone_number);
			mRegisterHintTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(R.string.register);
		}
		// The next button starts disabled and stays so until a watcher sees input of a valid
		// length.
		setButtonUnable();
		// Created on the main thread, so handleMessage runs there and may touch views. A message
		// with what 0 shows the remaining seconds; what 1 makes resend clickable and blue again.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String s = getResources().getString(
							R.string.register_resend);
					String ss = String.format(s, countDown);
					mResendTv.setText(ss);
				}
				if (msg.what == 1) {
					mResendTv.setClickable(true);
					mResendTv.setText(R.string.resend);
					mResendTv.setTextColor(getResources().getColor(
							R.color.login_blue));
				}
			}
		};
	}

	/**
	 * Shared by the number, password, code and old-password fields, so the check depends on MODE
	 * rather than on which field changed. Example: in REGISTER_NUM, 11 characters enable the
	 * button and 10 disable it; in a password step, 8 characters enable it only if the second
	 * field is already non-empty.
	 */
	private TextWatcher mWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			String ss = s.toString();
			boolean isok = false;
			// The single clear button follows whichever watched field changed last.
			if (s.toString().length() != 0) {
				mClearBtn.setVisibility(View.VISIBLE);
			} else {
				mClearBtn.setVisibility(View.INVISIBLE);
			}
			if (MODE == REGISTER_NUM || MODE == FINDBACK_NUM
					|| MODE == MODIFY_NUM) {
				// Only the length is checked here; checkExist tests the digit pattern later with
				// checkLeagle.
				if (ss.length() == 11) {
					isok = true;
				}
			}
			if (MODE == REGISTER_PWD || MODE == FINDBACK_PWD) {
				if (ss.length() >= 6 && ss.length() <= 16) {
					mPwdExist = true;
					if (mPwdAgainExist && mPwdExist) {
						isok = true;
					}
					mClearBtn.setVisibility(View.VISIBLE);
				}
			}
			if (MODE == REGISTER_VERIFY || MODE == FINDBACK_VERIFY
					|| MODE == MODIFY_VERIFY) {
				// Verification codes are accepted at exactly 6 characters.
				if (ss.length() == 6) {
					isok = true;
				}
			}
			if (isok) {
				setButtonEnable();
			} else {
				setButtonUnable();
			}
		}
	};

	/**
	 * Watches only the repeat-password field: any text sets its flag and enables the button if the
	 * first password already qualified, while emptying it always disables the button.
	 */
	private TextWatcher mWatcherPwdAgain = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("")) {
				mClearAgainBtn.setVisibility(View.VISIBLE);
				mPwdAgainExist = true;
				if (mPwdAgainExist && mPwdExist) {
					setButtonEnable();
				}
			} else {
				mClearAgainBtn.setVisibility(View.INVISIBLE);
				setButtonUnable();
				mPwdAgainExist = false;
			}
		}
	};

	/**
	 * Uses setClickable rather than setEnabled, so the swapped background is the only visual cue
	 * of the state.
	 */
	void setButtonUnable() {
		mNextStepBtn.setClickable(false);
		mNextStepBtn.setBackgroundResource(R.drawable.login_btn_nextstep_disabled);
	}

	void setButtonEnable() {
		mNextStepBtn.setClickable(true);
		mNextStepBtn.setBackgroundResource(R.drawable.login_btn_nextstep);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_nextstep:
			goNext();
			break;
		// Clears the repeat field and its flag together so the watcher state matches the empty
		// text.
		case R.id.btn_clear_pwd_again:
			mPwdAgainEt.setText("");
			mPwdAgainExist = false;
			mClearAgainBtn.setVisibility(View.INVISIBLE);
			setButtonUnable();
			break;
		case R.id.btn_clear:
			clearInput();
			break;
		case R.id.tv_resend:
			reSendVerifyCode();
			break;
		default:
			break;
		}

	}

	/**
	 * Dispatches on the current step only; the server reply, not this method, advances MODE.
	 */
	private void goNext() {
		if (MODE == REGISTER_NUM) {
			checkExist();
		} else if (MODE == FINDBACK_NUM) {
			checkExist();
		} else if (MODE == MODIFY_NUM) {
			// Rejects a "new" number equal to the phone stored for the logged-in user.
			if (mNumEt.getText().toString().equals(UserInfo.loginUser.userPhone)) {
				makeToast(getResources().getString(R.string.new_phone_number));
			} else {
				getCheckCode();
			}
		} else if (MODE == REGISTER_VERIFY) {
			checkCheckCode();
		} else if (MODE == FINDBACK_VERIFY) {
			checkCheckCode();
		} else if (MODE == MODIFY_VERIFY) {
			checkCheckCode();
		} else if (MODE == FINDBACK_PWD) {
			// 重置密码
			reSetPwd();
		} else if (MODE == REGISTER_PWD) {
			if (isThirdUserRegist) {
				addCellPhone();
			} else {
				// 注册的用户
				register();
			}
		} else if (MODE == MODIFY_NUM) {
			getCheckCode();
		} else if (MODE == MODIFY_VERIFY) {
			modifyCellphone();
		}
	}

	/**
	 * Third-party path: after the passwords match, sends the user id, the typed number and the
	 * SHA-1 of the password in both password slots.
	 */
	private void addCellPhone() {
		String pwd = mPwdEt.getEditableText().toString();
		String pwd_again = mPwdAgainEt.getEditableText().toString();
		if (!pwd.equals(pwd_again)) {
			Toast.makeText(this, R.string.passwords_do_not_match,
					Toast.LENGTH_SHORT).show();
		} else if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.addPhoneNum(String.valueOf(
					UserInfo.loginUser.userId), mNumEt.getText()
					.toString(), SHA1Util.SHA1(pwd), SHA1Util.SHA1(pwd),
					mCommonHandler);
			// The earlier progress dialog is dismissed first so only one stays on screen.
			if (dialog != null)
				dialog.dismiss();
			dialog = ToastUtils.showToastDialogNoClose(this,
					getResources()
							.getString(R.string.completion_phone_loading),
					1, true);
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Reached from mCommonHandler after the code checks out, with MODE already MODIFY_MODIFY, so
	 * this reply lands in that branch; mNewNum is kept so it can be saved on success.
	 */
	private void modifyCellphone() {
		mNewNum = mNumEt.getEditableText().toString();
		if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.modifyCellphone(String.valueOf(
					UserInfo.loginUser.userId), mNewNum,
					mCommonHandler);
			if (dialog != null)
				dialog.dismiss();
			dialog = ToastUtils.showToastDialogNoClose(this,
					getResources().getString(
							R.string.repair_phone_number_loading),
					1, true);
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Sends mMobileNum, captured at the number step, because the number field is hidden during the
	 * password step.
	 */
	private void reSetPwd() {
		String pwd = mPwdEt.getEditableText().toString();
		String pwd_again = mPwdAgainEt.getEditableText().toString();
		if (!pwd.equals(pwd_again)) {
			Toast.makeText(this, R.string.passwords_do_not_match,
					Toast.LENGTH_SHORT).show();
		} else if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.findBackPwd(mMobileNum, SHA1Util.SHA1(pwd),
					SHA1Util.SHA1(pwd), "1", mCommonHandler);
			if (dialog != null)
				dialog.dismiss();
			dialog = ToastUtils.showToastDialogNoClose(this,
					getResources().getString(R.string.reset_password_loading),
					1, true);
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Sends the number, the typed verification code and the hashed password; the remaining
	 * arguments are passed as empty strings.
	 */
	private void register() {
		String pwd = mPwdEt.getEditableText().toString();
		String pwd_again = mPwdAgainEt.getEditableText().toString();
		if (!pwd.equals(pwd_again)) {
			Toast.makeText(this, R.string.passwords_do_not_match,
					Toast.LENGTH_SHORT).show();
		} else if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.register(mMobileNum, mVerifyEt.getEditableText().toString(), SHA1Util.SHA1(pwd),
					"", "", "", "", "", "", mCommonHandler);
			if (dialog != null)
				dialog.dismiss();
			dialog = ToastUtils.showToastDialogNoClose(this,
					getResources().getString(R.string.registered),
					1, true);
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Only the code is sent; the reply is handled in the verify branch of mCommonHandler.
	 */
	private void checkCheckCode() {
		String checkCode = mVerifyEt.getEditableText().toString();
		if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.checkCheckCode(checkCode, mCommonHandler);
			if (dialog != null)
				dialog.dismiss();
			dialog = ToastUtils.showToastDialogNoClose(this, getResources()
					.getString(R.string.verifying), 1,
					true);
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Stores the number for later steps and disables the button until a reply arrives; no progress
	 * dialog is shown here.
	 */
	private void getCheckCode() {
		mMobileNum = mNumEt.getEditableText().toString();
		if (NetUtil.isNetworkAvailable(this)) {
			CommonAPI.getCheckCode(mMobileNum, mCommonHandler);
			setButtonUnable();
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * Branches on MODE at the moment the reply arrives, so each request must be sent while MODE is
	 * the step that expects its reply. Example: a code-0 reply in REGISTER_NUM sets
	 * REGISTER_VERIFY and shows the code input. A non-zero code re-enables the button and shows
	 * the generic failure toast.
	 */
	JsonHttpResponseHandler mCommonHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				L.d(response.toString());
				int code = response.getInt("code");
				if (code == 0) {
					if (MODE == REGISTER_PWD) {
						if (isThirdUserRegist) {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.completion_phone_number_success));
							UserInfo.loginUser.userPhone = mNumEt.getText()
									.toString();
							UserInfo.saveUser();
							finish();
						}else {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.register_success));
							// After registering, logs in with the same number and hash;
							// mLoginHandler finishes the flow.
							CommonAPI.login(mMobileNum,SHA1Util.SHA1(mPwdEt.getEditableText().toString()), mLoginHandler);
						}
					} else if (MODE == FINDBACK_PWD) {
						if (response.getBoolean("result")) {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.reset_password_success));
							finish();
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(response.getString("message"));
						}
					} else if (MODE == REGISTER_NUM || MODE == FINDBACK_NUM
							|| MODE == MODIFY_NUM) {
						if (MODE == REGISTER_NUM) {
							// A number step moves to its matching verify step.
							MODE = REGISTER_VERIFY;
						} else if (MODE == FINDBACK_NUM) {
							MODE = FINDBACK_VERIFY;
						} else {
							MODE = MODIFY_VERIFY;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						makeToast(getResources().getString(
								R.string.sent_verification_code_success));
						setButtonUnable();
						goToVerifyMode();
					} else if (MODE == REGISTER_VERIFY
							|| MODE == FINDBACK_VERIFY
							|| MODE == MODIFY_VERIFY) {
						if (response.getBoolean("result")) {
							if (MODE == REGISTER_VERIFY) {
								MODE = REGISTER_PWD;
							} else if (MODE == FINDBACK_VERIFY) {
								MODE = FINDBACK_PWD;
							} else {
								// For a phone change there is no password screen: MODE is set
								// before the call so the next reply reaches the MODIFY_MODIFY
								// branch, and the return skips goToPwdMode.
								MODE = MODIFY_MODIFY;
								modifyCellphone();
								return;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.verification_code_success));
							setButtonUnable();
							goToPwdMode();
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(
									R.string.verification_code_error));
						}
					} else if (MODE == MODIFY_MODIFY) {
						if (response.getBoolean("result")) {
							UserInfo.loginUser.userPhone = mNewNum;
							UserInfo.saveUser();
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.modify_phone_number_success));
							finish();
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.modify_phone_number_fail));
						}
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					setButtonEnable();
					makeToast(getResources().getString(R.string.request_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(RegisterActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		};

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(RegisterActivity.this, content, Toast.LENGTH_SHORT)
					.show();
			L.d(content.toString());
		}
	};

	/**
	 * Requires the whole string to match: 11 characters, starting with 1, then one of the listed
	 * second digits, then 9 digits. Example: 13812345678 matches, 12812345678 does not.
	 */
	private boolean checkLeagle(String s) {
		Pattern pattern = Pattern.compile("1[3|4|5|7|8][0-9]{9}");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	/**
	 * Toasts the server's "message" field on success; failures are only logged or ignored.
	 */
	JsonHttpResponseHandler efindbackhandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				Toast.makeText(RegisterActivity.this,
						response.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		};

		@Override
		public void onFailure(Throwable error, String content) {
			L.d(content.toString());
		}
	};

	/**
	 * Checks network first, then the number pattern, and only then asks the server whether the
	 * number exists.
	 */
	private void checkExist() {
		if (NetUtil.isNetworkAvailable(this)) {
			mMobileNum = mNumEt.getEditableText().toString();
			if (checkLeagle(mMobileNum)) {
				CommonAPI.userExist(mMobileNum, mUserExitHandler);
			} else {
				makeToast(getResources().getString(R.string.illegal_phone_number));
			}
		} else {
			makeToast(getResources().getString(R.string.network_not_available));
		}
	}

	/**
	 * A true "result" means the number is already registered. Registration stops with a toast,
	 * while recovery goes on to request a code; a false result does the reverse. A non-zero code
	 * shows nothing.
	 */
	JsonHttpResponseHandler mUserExitHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				L.d(response.toString());
				int code = response.getInt("code");
				if (code == 0) {
					if (response.getBoolean("result")) {
						if (MODE == REGISTER_NUM) {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.registered_phone_number));
						} else if (MODE == FINDBACK_NUM) {
							getCheckCode();
						}
					} else {
						if (MODE == REGISTER_NUM) {
							getCheckCode();
						} else if (MODE == FINDBACK_NUM) {
							if (dialog != null) {
								dialog.dismiss();
							}
							makeToast(getResources().getString(R.string.registered_phone_number2));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		};

		@Override
		public void onFailure(Throwable error, String content) {
			L.d(content.toString());
		}
	};

	/**
	 * Number steps close the screen; later steps rewind MODE and re-enable the button. Recovery's
	 * password step returns straight to the number step, while registration's password step
	 * returns to the code step.
	 */
	private void goBack() {
		if (MODE == REGISTER_NUM || MODE == FINDBACK_NUM || MODE == MODIFY_NUM) {
			finish();
		} else {
			setButtonEnable();
			if (MODE == REGISTER_VERIFY) {
				MODE = REGISTER_NUM;
				goToNumMode();
			} else if (MODE == REGISTER_PWD) {
				MODE = REGISTER_VERIFY;
				goToVerifyMode();
			} else if (MODE == FINDBACK_VERIFY) {
				MODE = FINDBACK_NUM;
				goToNumMode();
			} else if (MODE == FINDBACK_PWD) {
				MODE = FINDBACK_NUM;
				goToNumMode();
			} else if (MODE == MODIFY_VERIFY || MODE == MODIFY_MODIFY) {
				MODE = MODIFY_NUM;
				goToNumMode();
			}
		}
	}

	/**
	 * Clears the number only in the register and recovery number steps and the first password only
	 * in password steps; in other steps it just hides the clear button and disables the next
	 * button.
	 */
	private void clearInput() {
		if (MODE == REGISTER_NUM || MODE == FINDBACK_NUM) {
			mNumEt.setText("");
		}
		if (MODE == REGISTER_PWD || MODE == FINDBACK_PWD) {
			mPwdEt.setText("");
			mPwdExist = false;
		}
		mClearBtn.setVisibility(View.INVISIBLE);
		setButtonUnable();
	}

	/**
	 * Each pass decrements countDown, posts what 0 and sleeps one second; at zero it posts what 1
	 * and exits. From 60 the label shows 59 down to 0, then resend unlocks. An interrupt during
	 * sleep is caught, which clears the interrupted flag, so the loop keeps going.
	 */
	public class MyThread extends Thread {
		public MyThread() {
		}

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (countDown > 0) {
					countDown--;
					// 通知主线程处理
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	}

	MyThread thread;

	/**
	 * Rewinds MODE to the number step so the getCheckCode reply passes through the number branch,
	 * which moves MODE forward again and redraws the verify screen. The new thread is assigned
	 * before that reply can arrive, so goToVerifyMode does not start a second one.
	 */
	private void reSendVerifyCode() {
		if (MODE == FINDBACK_VERIFY) {
			MODE = FINDBACK_NUM;
		} else if (MODE == MODIFY_VERIFY) {
			MODE = MODIFY_NUM;
		} else {
			MODE = REGISTER_NUM;
		}
		getCheckCode();
		countDown = 60;
		thread = new MyThread();
		thread.start();
		mResendTv.setClickable(false);
		mResendTv.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * Shows the number input, hides the password and code inputs, and shows the repeat-password
	 * clear button only if the number or old-password field has text.
	 */
	private void goToNumMode() {
		if (MODE == REGISTER_NUM) {
			if (isThirdUserRegist) {
				mTitleTv.setText(R.string.completion_phone_number);
			} else {
				mTitleTv.setText(R.string.register);
			}
		} else if (MODE == FINDBACK_NUM) {
			mTitleTv.setText(R.string.back_password);
		} else if (MODE == MODIFY_NUM) {
			mTitleTv.setText(R.string.modify_phone_number);
		}
		if (mNumEt.getEditableText().toString().length() <= 0
				&& mOldPwdEt.getEditableText().toString().length() <= 0) {
			mClearAgainBtn.setVisibility(View.INVISIBLE);
		} else {
			mClearAgainBtn.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.layout_input_num).setVisibility(View.VISIBLE);
		findViewById(R.id.et_input_pwd).setVisibility(View.GONE);
		findViewById(R.id.layout_pwd).setVisibility(View.GONE);
		findViewById(R.id.line_pwd_again).setVisibility(View.GONE);
		findViewById(R.id.et_input_num).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_input_verifycode).setVisibility(View.GONE);
	}

	/**
	 * Keeps the outer number layout visible but hides the number field inside it, showing the two
	 * password fields instead; both clear buttons start hidden.
	 */
	private void goToPwdMode() {
		if (MODE == REGISTER_PWD) {
			mTitleTv.setText(R.string.set_password);
		} else {
			mTitleTv.setText(R.string.reset_password);
		}
		mClearBtn.setVisibility(View.INVISIBLE);
		mClearAgainBtn.setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_input_verifycode).setVisibility(View.GONE);
		findViewById(R.id.layout_input_num).setVisibility(View.VISIBLE);
		findViewById(R.id.et_input_num).setVisibility(View.GONE);
		mOldPwdEt.setVisibility(View.GONE);
		findViewById(R.id.et_input_pwd).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_pwd).setVisibility(View.VISIBLE);
		findViewById(R.id.line_pwd_again).setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the countdown only the first time a code is sent; reSendVerifyCode starts later ones.
	 * Shows the number that received the code.
	 */
	private void goToVerifyMode() {
		if (thread == null) {
			thread = new MyThread();
			thread.start();
		}
		mTitleTv.setText(R.string.verification_code);
		TextView tv = (TextView) findViewById(R.id.tv_register_num);
		tv.setText(mMobileNum);
		findViewById(R.id.layout_input_num).setVisibility(View.GONE);
		findViewById(R.id.layout_input_verifycode).setVisibility(View.VISIBLE);
	}

	public void makeToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single progress dialog shared by all requests; each request dismisses the previous one
	 * before showing its own.
	 */
	private Dialog dialog = null;
	/**
	 * On code 0, writes the user id, login time, login flag and phone to the "user" preferences,
	 * loads and saves UserInfo as a phone login, then opens ConnectDevice1Activity and returns
	 * Const.FINISH to the caller. Any other code or failure shows a toast and closes the screen.
	 */
	JsonHttpResponseHandler mLoginHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				int code = response.getInt("code");
				if (code == 0) {
					SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
					sp.edit().putString("user_id", response.getString("user_id")).commit();
					sp.edit().putLong("last_login_time", System.currentTimeMillis()).commit();
					sp.edit().putBoolean("isLogin", true).commit();
					sp.edit().putString("phone_num", mNumEt.getEditableText().toString()).commit();
					UserInfo.loadLoginUser(response.getInt("user_id"));
					UserInfo.loginUser.loginSource = Const.PHONE;
					UserInfo.loginUser.userPhone = mNumEt.getEditableText().toString();
					UserInfo.saveUser();
					Intent intent = new Intent(RegisterActivity.this,ConnectDevice1Activity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
					setResult(Const.FINISH);
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(RegisterActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			finish();
		};

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(RegisterActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			finish();
		};
	};
}
