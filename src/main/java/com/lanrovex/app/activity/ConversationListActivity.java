/*
 * Shows the logged-in user's chat conversations and lets the user open, delete or refresh them.
 * The list merges the IM client's stored conversations with default conversations built from
 * contact info. onResume chooses between the list and a login placeholder, asks for a doctor when
 * none is stored, and starts NewsAsyncTask. That task rebuilds the shared InWatchApp.chats,
 * chats_id and default_chats in the background and binds a NewsAdapter on the UI thread. Taps and
 * long presses map list positions back into InWatchApp.chats and look contacts up in
 * InWatchApp.info, while a broadcast receiver and connectRongIM keep the list and the IM
 * connection current.
 */
package com.lanrovex.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;

import com.Util.ReadPhoneInfo;
import com.Util.UIUtils;
import com.androidquery.AQuery;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.adapter.NewsAdapter;
import com.lanrovex.app.data.user.model.DoctorListInfo;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.RecordHandler;
import com.umeng.analytics.MobclickAgent;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.lanrovex.app.view.ConfirmDeleteDialog;
import com.wjq.lib.ui.view.ConfirmSelectDoctorDialog;
import com.lanrovex.app.view.CustomListView;
import com.lanrovex.app.view.DeleteConfirmDialog;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会话界面.
 */
public class ConversationListActivity extends Activity implements
		View.OnClickListener {
	private CustomListView mCustomListView;
	private NewsAdapter adapter;
	private AQuery aq;

	private ViewStub mViewStub;
	private Button mLoginButton;
	/**
	 * Registered in init and unregistered in onDestroy. It reacts to the two action strings below.
	 */
	private MessageReceiver messageReceiver;
	private static final String messageAction = "com.lanrovex.app.IM.message";
	private static final String messageUpdateAction = "com.lanrovex.app.IM.message.update";
	/**
	 * Written by AsyncDeleteInfo and AsyncGetUserInfo in the background when the touched contact's
	 * target id is a key of InWatchApp.unuse_info. It is read later on the UI thread, so the value
	 * comes from whichever task ran last.
	 */
	private boolean isIrrelevant = false;
	
	/**
	 * Handles the token request made from onTokenIncorrect. On code 200 it stores the new token
	 * and reconnects. Other codes are ignored, and parse errors are only printed.
	 */
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
		
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if(response.getInt("code")==200){
					ValueStorage.put("token", response.getString("token"));
					connectRongIM();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read on every resume, not only once, so coming back from LoginInWatchActivity switches
		// from the placeholder to the list.
		Boolean isLogin = ValueStorage.getBoolean("isLogin", false);
		if (isLogin) {
			EyishengAPI.record(ReadPhoneInfo.getInfo(),
					ReadPhoneInfo.getDeviceInfo(this), 10, 1,
					ValueStorage.getString("user_name"), 2, 1,
					"03", "0004",
					ReadPhoneInfo.getTimeStemp(), new RecordHandler(
							this));
			aq.id(R.id.img_btsubmit).text("预约").visible()
					.clicked(this, "onMyBookClick");
			
			// throwLogin stays true until connectRongIM's onSuccess clears it, so each resume
			// retries the connection until one succeeds.
			if(ValueStorage.getBoolean("throwLogin", false)){
				Log.e("2222", "-------------------------throwLogin");
				connectRongIM();
			}
			
			String doctorId = ValueStorage.getString("doctor_id");
			String doctorName = ValueStorage.getString("doctor_name");
			// A null or empty doctor id or name opens the selection dialog, and no load is started
			// here. Only when both are set does NewsAsyncTask run.
			if(doctorId == null || doctorName ==null ||
					doctorId.equals("") || doctorName.equals("") ){
				showSelectDocDialog();
			}else{
				
				new NewsAsyncTask().execute(0);
			}
			mCustomListView.setVisibility(View.VISIBLE);
			mViewStub.setVisibility(View.GONE);
			
		} else {
			aq.id(R.id.img_btsubmit).text("预约").invisible();
			mCustomListView.setVisibility(View.GONE);
			mViewStub.setVisibility(View.VISIBLE);
			// The button is looked up only after the stub is made visible, because a ViewStub
			// inflates its layout the first time it is shown; before that, R.id.login is not in
			// the view tree.
			mLoginButton = (Button) findViewById(R.id.login);
			mLoginButton.setOnClickListener(this);
		}
		if (InWatchApp.isCleanMessage) {
			InWatchApp.isCleanMessage = false;
		}
		// adapter stays null until a load finds at least one conversation.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		
	}

	private void showSelectDocDialog() {
		ConfirmSelectDoctorDialog dialog = new ConfirmSelectDoctorDialog(this, R.style.MyDialog, "您还未选择医生", new ConfirmSelectDoctorDialog.OnCustomDialogListener() {
			
			@Override
			public void setPositiveButton() {
				UIUtils.startActivity(ConversationListActivity.this, SelectDoctorActivity.class);
			}
			
			@Override
			public void setNegativeButton() {
				
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	public void init() {

		aq = new AQuery(this);
		aq.id(R.id.text_title).text("群组");// 标题栏
		aq.id(R.id.img_btback).clicked(this, "onMyBackButtonClick"); // 返回.
		mCustomListView = (CustomListView) findViewById(R.id.lv_news);
		mViewStub = (ViewStub) findViewById(R.id.viewStub);

		// 注册收到消息的监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(messageAction);
		filter.addAction(messageUpdateAction);
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, filter);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				new NewsAsyncTask().execute(0);
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				new AsyncGetUserInfo().execute(position);
			}
		});

		mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						new AsyncDeleteInfo().execute(position);
						return true;
					}
				});


		// Load-more is disabled because NewsAsyncTask fetches the whole conversation list in one
		// pass.
		mCustomListView.setCanLoadMore(false);

	}

	private class AsyncDeleteInfo extends AsyncTask<Integer, Integer, UserIMInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserIMInfo doInBackground(Integer... params) {
			// List positions are one ahead of indexes in InWatchApp.chats: position 1 maps to
			// chats.get(0).
			if (InWatchApp.unuse_info.containsKey(InWatchApp.chats.get(params[0] - 1).getTargetId())) {
				isIrrelevant = true;
			} else {
				isIrrelevant = false;
			}
			// Returns null when no contact info exists for the target, and onPostExecute then
			// shows nothing.
			return InWatchApp.info.get(InWatchApp.chats.get(params[0]  - 1).getTargetId());

		}

		@Override
		protected void onPostExecute(final UserIMInfo result) {
			super.onPostExecute(result);

			// The dialog appears only for a known contact that is either not fixed or listed as
			// unused. A fixed contact missing from unuse_info gets no dialog, though the long
			// press is still consumed.
			if (result != null && (!result.isFixation() || isIrrelevant)) {
				DeleteConfirmDialog dialog = new DeleteConfirmDialog(
						ConversationListActivity.this,
						R.style.MyDialog, 
						(result.getType().equals("2")) ? result.getName() : result.getRealname(), false,
						new DeleteConfirmDialog.OnCustomDialogListener() {
							@Override
							public void setDeleteButton() {
								showConfirmDialog(result);
							}

							@Override
							public void setCopyButton() {
							}
	
						});
				dialog.show();
			}
		}
	}
	// 查询联系人信息任务
	private class AsyncGetUserInfo extends
			AsyncTask<Integer, Integer, UserIMInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserIMInfo doInBackground(Integer... params) {
			// Resets the unread count on the shared Conversation object in place. No redraw is
			// triggered here.
			InWatchApp.chats.get(params[0] - 1).setUnreadMessageCount(0);
			if (InWatchApp.unuse_info.containsKey(InWatchApp.chats.get(params[0] - 1).getTargetId())) {
				isIrrelevant = true;
			} else {
				isIrrelevant = false;
			}
			return InWatchApp.info.get(InWatchApp.chats.get(params[0]  - 1).getTargetId());

		}

		@Override
		protected void onPostExecute(UserIMInfo result) {
			super.onPostExecute(result);
			// The chat opens only while WorkBenchActivity.isHomeFragment is true; otherwise the
			// tap does nothing beyond clearing the unread count.
			if (WorkBenchActivity.isHomeFragment) {
				if (result != null) {
					startActivity(result);
				}
			}

		}

	}

	private class NewsAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = params[0];
			try {
				// Any exception from the IM client leaves chats null. The branch below then
				// replaces it with an empty list, so the merge step can append to it.
				InWatchApp.chats = RongIM.getInstance().getRongIMClient()
						.getConversationList();
			} catch (Exception e) {
				InWatchApp.chats = null;
			}
			// chats_id is rebuilt to mirror chats. Conversations with a null target id stay in
			// chats but are left out of chats_id.
			InWatchApp.chats_id.clear();
			if (InWatchApp.chats != null && InWatchApp.chats.size() > 0) {
				for (Conversation conversation : InWatchApp.chats) {
					if (conversation.getTargetId() != null) {
						InWatchApp.chats_id.add(conversation.getTargetId());
					}
				}
			} else {
				InWatchApp.chats = new ArrayList<Conversation>();
			}

			// Default conversations are built from contacts flagged isMust. Type "1" becomes
			// PRIVATE keyed by userid, type "2" becomes GROUP keyed by gid, and other types are
			// skipped. Each one's sent time is now.
			InWatchApp.default_chats.clear();
			for (UserIMInfo temp : InWatchApp.info.values()) {
				if (temp.isMust()) {
					if (temp.getType().equals("1")) {
						Conversation conversation = new Conversation();
						conversation.setTargetId(temp.getUserid());
						conversation.setConversationType(Conversation.ConversationType.PRIVATE);
						conversation.setSentTime(System.currentTimeMillis());
						InWatchApp.default_chats.add(conversation);
					} else if (temp.getType().equals("2")) {
						Conversation conversation = new Conversation();
						conversation.setTargetId(temp.getGid());
						conversation.setConversationType(Conversation.ConversationType.GROUP);
						conversation.setSentTime(System.currentTimeMillis());

						InWatchApp.default_chats.add(conversation);
					}

				}
			}

			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The merge runs on the UI thread. A default conversation is appended only if its id
			// is in default_info and not already in chats_id, and adding its id prevents a second
			// copy. Example: chats holds A, defaults A and B are both in default_info, so only B
			// is appended.
			if (InWatchApp.default_chats != null) {
				for (Conversation temp : InWatchApp.default_chats) {
					if (InWatchApp.chats_id == null
							|| InWatchApp.chats_id.size() == 0) {
						if (InWatchApp.default_info.containsKey(temp
								.getTargetId())) {
							InWatchApp.chats.add(temp);
							InWatchApp.chats_id.add(temp.getTargetId());
						}
					} else {
						if (!InWatchApp.chats_id.contains(temp.getTargetId())) {

							if (InWatchApp.default_info.containsKey(temp
									.getTargetId())) {
								InWatchApp.chats.add(temp);
								InWatchApp.chats_id.add(temp.getTargetId());
							}

						}
					}

				}
			}

			// With an empty list, no new adapter is set and whatever adapter was set before stays
			// in place.
			if (InWatchApp.chats != null && InWatchApp.chats.size() > 0) {
				adapter = new NewsAdapter(ConversationListActivity.this,
						InWatchApp.chats, mCustomListView, new messageListener());
				mCustomListView.setAdapter(adapter);
			}

			// Runs whether or not a list was bound, so the pull-to-refresh indicator always stops.
			mCustomListView.onRefreshComplete();
		}

	}

	/**
	 * Asks for confirmation, then clears messages and removes the conversation in the IM client.
	 * PRIVATE with userid is used for type "1" and GROUP with gid for type "2"; for any other type
	 * id stays "".
	 */
	public void showConfirmDialog(final UserIMInfo info) {
		String display = "确定删除？";
		
		ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(this, R.style.MyDialog,
				display,
				new ConfirmDeleteDialog.OnCustomDialogListener() {
					@Override
					public void setPositiveButton() {
						String id = "";
						if (info.getType().equals("1")) {
							id = info.getUserid();

							RongIM.getInstance()
									.getRongIMClient()
									.clearMessages(Conversation.ConversationType.PRIVATE,
											info.getUserid());
							RongIM.getInstance()
									.getRongIMClient()
									.removeConversation(Conversation.ConversationType.PRIVATE,
											info.getUserid());

						} else if (info.getType().equals("2")) {
							id = info.getGid();
							RongIM.getInstance().getRongIMClient()
									.clearMessages(Conversation.ConversationType.GROUP, info.getGid());
							RongIM.getInstance().getRongIMClient()
									.removeConversation(Conversation.ConversationType.GROUP, info.getGid());
						}
						
						// Drops entries whose target id equals id from the shared chats list;
						// chats_id is left as it is.
						for (int i = 0; i < InWatchApp.chats.size() ; i++) {
							if (InWatchApp.chats.get(i).getTargetId().equals(id)) {
								InWatchApp.chats.remove(i);
							}
						}
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void setNegativeButton() {
					}

				});
		dialog.show();
	}

	/**
	 * Passes the contact together with the isIrrelevant value set by the last background task.
	 */
	public void startActivity(UserIMInfo result) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", result);
		bundle.putBoolean("is_irrelevant", isIrrelevant);
		UIUtils.startActivity(this, ChatMessageActivity.class, bundle);
	}

	public void onMyBackButtonClick(View v) {
		UIUtils.closeActivity(this);
	}

	/* 添加预约医生 */
	public void onMyBookClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", 242);
		UIUtils.startActivity(this, WebViewActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login:
			UIUtils.startActivity(this, LoginInWatchActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 接收新消息监听
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions are handled the same way: redraw when an adapter exists, otherwise run
			// a full load.
			if (action.equals(messageAction)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					new NewsAsyncTask().execute(0);
				}

			} else if (action.equals(messageUpdateAction)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					new NewsAsyncTask().execute(0);
				}

			}
		}
	}

	/**
	 * A tap on a conversation's head opens the doctor page. The "devil//li" address makes
	 * DoctorSelectWebViewActivity load its doctor-info route.
	 */
	class messageListener implements NewsAdapter.ConversationListener {
		@Override
		public void onHeadClick(String doctorid) {

			Bundle bundle = new Bundle();
			DoctorListInfo info = new DoctorListInfo();
			info.setUserid(doctorid);
			bundle.putSerializable("info", info);
			bundle.putString("address", "devil//li");
			UIUtils.startActivity(ConversationListActivity.this,
					DoctorSelectWebViewActivity.class, bundle);
		}
	}
	
	/* 手机按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through UIUtils. Returning false for every key leaves the event unconsumed,
		// so the system also handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.closeActivity(this);
		}
		return false;
	}

	
	/**
	 * 连接远程服务器(使用token).
	 * 
	 */
	public void connectRongIM(){
		try {
			String mToken = ValueStorage.getString("token", "");
			RongIM.connect(mToken, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.e("Connect:", "Login tokenIncorrect.>>>>>>>>>>");
					// Requests a new token with the stored auth value; mHandler stores it and
					// calls connectRongIM again.
					EyishengAPI.getToken(ValueStorage.getString("auth"), mHandler);
				}
				@Override
				public void onSuccess(String userId) {
					
					Log.e("Connect:", "Login successfully.>>>>>>>>>>" + userId);
					RongCloudEvent.getInstance().setOtherListener();
					// Clearing throwLogin stops onResume from reconnecting.
					ValueStorage.put("throwLogin", false);
					
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e("Connect:", "Login error.>>>>>>>>>>");
					
					// Any error retries at once with the same stored token.
					connectRongIM();
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
