/*
 * Shows whether the signed-in user's QQ and Weibo accounts are linked, as on/off images, and lets
 * the user unlink them. initView fetches the link list once, and its handler sets mIsQQBind and
 * mIsWeiboBind. A tap on a linked item then asks the server to unlink it, recording which one in
 * reMoveSource so the unlink handler knows which image to switch off. Unlinking is refused with a
 * hint when that account is the only link and the user has no phone number.
 */
package com.lanrovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.BaseActivity;
import com.lanrovex.app.R;
import com.lanrovex.app.data.model.UserInfo;
import com.lanrovex.app.network.CommonAPI;
import com.lanrovex.app.utils.Const;
import com.lanrovex.app.utils.UMSocialServiceUtils;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.L;
import com.wjq.lib.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置中绑定账户界面
 */
public class Setting3LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only from the server's link list and cleared only after a successful unlink; both start
	 * false, so taps do nothing until the list arrives.
	 */
	boolean mIsQQBind = false;
	boolean mIsWeiboBind = false;
	String thirdUid;
	/**
	 * Sent as the source argument of bindThird in mHaveBoundHandler.
	 */
	String source = "2";

	ImageView mQQButton;
	ImageView mWeiboButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting3_login);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.settings_binding_account);
		findViewById(R.id.btn_back).setOnClickListener(this);

		mQQButton = (ImageView) findViewById(R.id.bind_qq);
		mQQButton.setOnClickListener(this);

		mWeiboButton = (ImageView) findViewById(R.id.bind_sina);
		mWeiboButton.setOnClickListener(this);

		// Without a network the list is not requested, both flags stay false and the buttons
		// ignore taps.
		if (!NetUtil.isNetworkAvailable(Setting3LoginActivity.this)) {
			Toast.makeText(Setting3LoginActivity.this,
					getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
			return;
		}

		// The numeric userId becomes a string by concatenation with "".
		CommonAPI.getBindList(UserInfo.loginUser.userId + "", mBindListHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bind_sina:
			bind_sina();
			break;
		case R.id.bind_qq:
			bind_qq();
			break;
		}
	}

	/**
	 * Set just before each unlink request and read by mRemoveBindHandler; only the most recent
	 * request's source is kept.
	 */
	int reMoveSource;

	private void bind_sina() {
		// Weibo is the only remaining link and there is no phone number, so a hint replaces the
		// request; a tap on an unlinked Weibo item matches neither branch and does nothing.
		if (mIsWeiboBind && !mIsQQBind && UserInfo.loginUser.userPhone.equals("")) {
			Toast.makeText(Setting3LoginActivity.this, R.string.unbundling_account_hint, Toast.LENGTH_SHORT).show();
		} else if (mIsWeiboBind) {
			reMoveSource = Const.WEIBO;
			CommonAPI.removeBindThird(Const.WEIBO + "", UserInfo.loginUser.userId + "", mRemoveBindHandler);
		}
	}

	private void bind_qq() {
		// Same rule as bind_sina, with QQ and Weibo swapped.
		if (mIsQQBind && !mIsWeiboBind && UserInfo.loginUser.userPhone.equals("")) {
			Toast.makeText(Setting3LoginActivity.this, R.string.unbundling_account_hint, Toast.LENGTH_SHORT).show();
		} else if (mIsQQBind) {
			reMoveSource = Const.QQ;
			CommonAPI.removeBindThird(Const.QQ + "", UserInfo.loginUser.userId + "", mRemoveBindHandler);
		}
	}

	/** 你已绑定了账号 */
	JsonHttpResponseHandler mHaveBoundHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// A "result" of true means the third-party account is already linked and is
				// reported as a bind failure; false goes on to bind it with thirdUid, source and
				// the social user name.
				if (response.getInt("code") == 0) {
					if (response.getBoolean("result")) {
						Toast.makeText(Setting3LoginActivity.this,
								R.string.binding_third_party_account_fail, Toast.LENGTH_SHORT).show();
						return;
					} else {
						CommonAPI.bindThird(thirdUid, source,
								UserInfo.loginUser.userId + "",
								UMSocialServiceUtils.userName, mBindHandler);
					}
				} else {
					Toast.makeText(Setting3LoginActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Failure toasts show the exception message, or the raw response text in the String
			// overload, and log the response.
			Toast.makeText(Setting3LoginActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(Setting3LoginActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}

	};

	JsonHttpResponseHandler mBindListHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				if (response.getInt("code") == 0) {
					// Each entry whose source matches turns its flag and image on, and other
					// sources are ignored; flags are never cleared here, and a non-zero code
					// leaves the screen unchanged.
					JSONArray bind = response.getJSONArray("bind");
					for (int i = 0; i < bind.length(); i++) {
						if (bind.getJSONObject(i).getInt("source") == Const.WEIBO) {
							mIsWeiboBind = true;
							mWeiboButton.setImageResource(R.drawable.on);
						} else if (bind.getJSONObject(i).getInt("source") == Const.QQ) {
							mIsQQBind = true;
							mQQButton.setImageResource(R.drawable.on);
						}
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(Setting3LoginActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(Setting3LoginActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}

	};

	/** 绑定账号 */
	JsonHttpResponseHandler mBindHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// Success needs both code 0 and result true; anything else shows bound_fail joined
				// to the server message by a comma.
				if (response.getInt("code") == 0
						&& response.getBoolean("result")) {
					Toast.makeText(Setting3LoginActivity.this,
							R.string.bound_success, Toast.LENGTH_SHORT).show();
					return;
				} else {
					Toast.makeText(Setting3LoginActivity.this,
							getResources().getString(R.string.bound_fail) + ","
									+ response.getString("message"),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(Setting3LoginActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(Setting3LoginActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}

	};

	/** 解除绑定 账号 */
	JsonHttpResponseHandler mRemoveBindHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				if (response.getInt("code") == 0
						&& response.getBoolean("result")) {
					// Only the item recorded in reMoveSource is switched off; the other flag is
					// left as it was.
					if (reMoveSource == Const.WEIBO) {
						mIsWeiboBind = false;
						mWeiboButton.setImageResource(R.drawable.off);
					} else if (reMoveSource == Const.QQ) {
						mIsQQBind = false;
						mQQButton.setImageResource(R.drawable.off);
					}

				} else {
					// An unlink refusal shows unbound_fail without the server's message.
					Toast.makeText(Setting3LoginActivity.this,
							R.string.unbound_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(Setting3LoginActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(Setting3LoginActivity.this, content,
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}

	};

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out animation each time finish() runs, including from the title bar's
		// back button.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

}
