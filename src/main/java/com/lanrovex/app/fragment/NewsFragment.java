/*
 * Shows the signed-in user's instant-message conversation list, an auto-scrolling image banner and
 * a clickable date label for the next issuing time. onCreateView reads the stored auth token,
 * wires the views and a broadcast receiver, then loads conversations through NewsAsyncTask into
 * the shared InWatchApp.chats list. The adapter, the click and long-click tasks, the delete dialog
 * and getIMInfo all read or change that list. onResume refetches user info to refresh the date
 * and, after a flagged doctor change, prunes conversations whose target id is missing from the
 * RongCloudEvent user map. The receiver registered in findView is unregistered in onDestroy.
 */
package com.lanrovex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovex.app.AsyncTaskBase;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.lanrovex.app.activity.DoctorSelectWebViewActivity;
import com.lanrovex.app.activity.WorkBenchActivity;
import com.lanrovex.app.data.model.User;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpRequestAPI;
import com.lanrovex.app.utils.DateTimePickDialogUtil;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.view.ConfirmDeleteDialog;
import com.lanrovex.app.view.CustomListView;
import com.lanrovex.app.view.DeleteConfirmDialog;
import com.lanrovex.app.view.LoadingView;
import com.lanrovex.app.view.NewsAdapter;
import com.lanrovex.app.view.ViewFlowImageAdapter;
import com.wjq.lib.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 主页面fragment
 * 
 */
public class NewsFragment extends Fragment {
	private CustomListView mCustomListView;
	private LoadingView mLoadingView;
	private Context mContext;
	private NewsAdapter adapter;
	private View mBaseView;
	/**
	 * sp ("user") holds the auth token and the issuing time; spf ("patient_acount") holds the
	 * changeDoctor flag read in onResume.
	 */
	private SharedPreferences sp, spf;
	private MessageReceiver messageReceiver;
	/**
	 * Both actions are registered in findView and handled the same way by MessageReceiver.
	 */
	private String messageAction = "com.lanrovex.app.IM.message";
	private String messageUpdateAction = "com.lanrovex.app.IM.message.update";
	private String auth;
	private TextView mDateText, mTopText;
	private ImageView mTopBack;
	private ViewFlow viewFlow;
	/**
	 * Set from the picked date before the edit request is sent, and persisted only when the server
	 * answers with code 200.
	 */
	private Long issTime;
	/**
	 * Set by getIMInfo once any conversation is dropped; nothing in this class resets it, so later
	 * getIMInfo calls keep refreshing the adapter.
	 */
	private boolean isDelete = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		// 使用LayoutInflater加载一个布局文件，作为fragment的主界面
		mBaseView = inflater.inflate(R.layout.fragment_news_father, null);

		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		spf = getActivity().getSharedPreferences("patient_acount", Context.MODE_PRIVATE);
		auth = sp.getString("auth", "");

		// findView must run before init, because init attaches listeners to mCustomListView.
		findView();

		init();
		return mBaseView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Creates the RongCloudEvent singleton if needed, since getIMInfo and both click tasks
		// call getInstance() on it.
		if (RongCloudEvent.getInstance() == null) {
			RongCloudEvent.init(getActivity());
		}
		
		// The response goes to mGetUserInfoHandler, which rewrites the date label and may log the
		// user out on code 202.
		HttpRequestAPI.getUserInfo2(auth, mGetUserInfoHandler);

		// 如果更换医生，延迟2秒更新聊天信息
		if (spf.getString("changeDoctor", "").equals("1")) {
			// The 2000 ms delay runs getIMInfo on the main thread after resume has finished.
			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					getIMInfo();
				}
			};
			handler.postDelayed(r, 2000);
			// Resetting the flag to "0" makes the pruning run once per doctor change rather than
			// on every resume.
			spf.edit().putString("changeDoctor", "0").commit();
		}
		// adapter stays null until the first NewsAsyncTask finishes.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void findView() {
		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.lv_news);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTopText = (TextView) mBaseView.findViewById(R.id.text_title);
		mTopBack = (ImageView) mBaseView.findViewById(R.id.img_btback);
		mDateText = (TextView) mBaseView.findViewById(R.id.date);
		mDateText.setOnClickListener(new onDateButtonClick());

		mTopText.setText("爱肝一生");
		mTopBack.setVisibility(View.GONE);

		// The cast requires the host activity to be WorkBenchActivity; any other host throws
		// ClassCastException here.
		WorkBenchActivity parentActivity;
		parentActivity = (WorkBenchActivity) getActivity();
		Bitmap[] resource = parentActivity.getBitmaps();
		String[] ids = parentActivity.getBitmapIds();

		viewFlow = (ViewFlow) mBaseView.findViewById(R.id.viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) mBaseView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		// Banner pages advance every 4500 ms.
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(1000); // 设置初始位置
		// The banner is filled only if the activity already holds bitmaps; setViewFlowView is
		// public and takes the same two arrays.
		if (resource != null) {
			viewFlow.setmSideBuffer(resource.length);
			setViewFlowView(resource, ids);
		}

		IntentFilter filter = new IntentFilter();

		// 注册广播接收者, 聊天更新+列表更新
		filter.addAction(messageAction);
		filter.addAction(messageUpdateAction);
		messageReceiver = new MessageReceiver();
		// Registered on the activity, so onDestroy must unregister this same instance.
		getActivity().registerReceiver(messageReceiver, filter);
	}

	public void setViewFlowView(Bitmap[] result, String[] ids) {
		viewFlow.startAutoFlowTimer(); // 启动自动播
		viewFlow.setAdapter(new ViewFlowImageAdapter(getActivity(), result, ids));
	}

	/*
	 * 日期弹出显示
	 */
	public void showDialog() {
		// The picker starts from Utils.getFormatYearTime(null) and writes the chosen value into
		// mDateText.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), Utils.getFormatYearTime(null));
		dateTimePicKDialog.dateTimePicKDialog(mDateText, new DateTimePickDialogUtil.onDateTimePickListener() {

			@Override
			public void onDateTimePick(String time) {
				try {
					// issTime is parsed first so meIssuingHandler can store it; if parsing throws,
					// no request is sent.
					issTime = Utils.getStringToDateYear(time);
					EyishengAPI.editIssuingTime(auth, time, meIssuingHandler);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void init() {
		// auth is read again here; it holds the same value onCreateView just loaded.
		auth = sp.getString("auth", "");

		// 设置刷新数据监听器
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the list, and the task builds a fresh adapter.
				new NewsAsyncTask(mLoadingView).execute(0);
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Passes the raw list position; the task subtracts one to index InWatchApp.chats.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 获取当前位置点击用户信息
				new AsyncGetUserInfo().execute(position);
			}
		});

		mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				new AsyncDeleteInfo().execute(position);
				// Returning true consumes the long press, so the item click listener does not fire
				// as well.
				return true;
			}
		});

		// 关闭加载更多
		mCustomListView.setCanLoadMore(false);

		// 加载会话列表
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				new NewsAsyncTask(mLoadingView).execute(0);
			}
		};
		// Posting with zero delay defers the first load until after onCreateView has returned.
		handler.postDelayed(r, 0);
	}

	/* 弹出删除对话框 */
	public void showConfirmDialog(String title, final RongIMClient.ConversationType mType, final String mId) {
		String display;
		// The title has the form "name/remark" built by AsyncDeleteInfo. The text after the first
		// slash picks the message; for example "X/医生" gives the doctor wording with X as the name.
		if (title != null && !title.equals("") && title.contains("/")) {
			if (title.substring(title.indexOf("/") + 1).equals("医生")) {
				display = "删除后，您若想主动与医生(" + title.substring(0, title.indexOf("/")) + ")进行聊天，请在咨询页提问医生，确定删除？";
			} else if (title.substring(title.indexOf("/") + 1).equals("客服") || title.substring(title.indexOf("/") + 1).equals("个管师")
					|| title.substring(title.indexOf("/") + 1).equals("患者")) {
				display = "删除后，您将无法主动与" + title.substring(title.indexOf("/") + 1) + "(" + title.substring(0, title.indexOf("/"))
						+ ")进行聊天，但依然可以接收其消息，确定删除？";
			} else {
				display = "删除后，您将无法主动参与" + title.substring(0, title.indexOf("/")) + "的群聊天，但依然可以接收其消息，确定删除？";
			}
		} else {
			// Used for a null or empty title, or one without a slash.
			display = "删除后，您将可能无法主动与其发起聊天，但依然可以接收其消息，确定删除？";
		}

		ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity(), R.style.MyDialog, display,
				new ConfirmDeleteDialog.OnCustomDialogListener() {

					@Override
					public void setPositiveButton() {
						// Messages are cleared before the conversation is removed from the IM
						// store. The matching entry is then dropped from InWatchApp.chats, which
						// the adapter displays.
						RongIM.getInstance().clearMessages(getActivity(), mType, mId);
						RongIM.getInstance().removeConversation(getActivity(), mType, mId);
						for (int i = 0; i < InWatchApp.chats.size(); i++) {
							if (InWatchApp.chats.get(i).getTargetId().equals(mId)) {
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

	/*
	 * 获取提醒信息
	 */
	public void getIMInfo() {
		// infoList stays null if RongCloudEvent throws; the null check below then skips all
		// pruning and fetching.
		HashMap<String, UserIMInfo> infoList = null;
		HashMap<String, UserIMInfo> infoListRemove = new HashMap<String, UserIMInfo>();
		ArrayList<String> listId = new ArrayList<>();
		ArrayList<String> mRemoveIdList = new ArrayList<>();
		ArrayList<RongIMClient.Conversation> removeChats = new ArrayList<>();
		List<RongIMClient.Conversation> chats = InWatchApp.chats;

		try {
			infoList = RongCloudEvent.getInstance().getIMUserInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or missing user map means nothing is removed and no message request is made.
		if(infoList != null && infoList.size() > 0){
			if (chats != null && chats.size() > 0) {
				for (RongIMClient.Conversation id : chats) {
					// A conversation whose target id is missing from the map is cleared and
					// removed from the IM store, and its id is collected for removal from the
					// shared list.
					if (!infoList.containsKey(id.getTargetId())) {
						isDelete = true;
						String mId = id.getTargetId();
						RongIMClient.ConversationType mType = id.getConversationType();
						try {
							mRemoveIdList.add(mId);
							RongIM.getInstance().clearMessages(getActivity(), mType, mId);
							RongIM.getInstance().removeConversation(getActivity(), mType, mId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Ids found in both the conversation list and the map are collected so the next
				// loop can find map entries with no conversation.
				for (RongIMClient.Conversation id : chats) {
					if (infoList.containsKey(id.getTargetId())) {
						listId.add(id.getTargetId());
					}
				}
			}
			

			for (String id : infoList.keySet()) {
				if (!listId.contains(id)) {
					infoListRemove.put(id, infoList.get(id));
				}
			}
		}
		if (mRemoveIdList != null && mRemoveIdList.size() > 0) {
			// After remove(i), the following element shifts into slot i, so i-- makes the loop
			// check that slot again.
			for (int i = 0; i < InWatchApp.chats.size(); i++) {
				for (String removeid : mRemoveIdList) {
					if (InWatchApp.chats.get(i).getTargetId().equals(removeid)) {
						InWatchApp.chats.remove(i);
						i--;
						break;
					}
				}
			}
		}

		if (infoListRemove.size() > 0) {
			List<Map<String, String>> infos = new ArrayList<Map<String, String>>();
			for (UserIMInfo value : infoListRemove.values()) {
				Map<String, String> list = new HashMap<String, String>();
				// Only required entries are requested: type "1" is keyed by user id, type "2" by
				// group id, and other types are skipped.
				if (value.getType().equals("1") && value.isMust()) {
					list.put("id", value.getUserid());
					list.put("type", value.getType());
					infos.add(list);
				} else if (value.getType().equals("2") && value.isMust()) {
					list.put("id", value.getGid());
					list.put("type", value.getType());
					infos.add(list);
				}
			}
			if (infos != null && infos.size() > 0) {
				// On success the response is not parsed; meIMMessageHandler only redraws the list.
				EyishengAPI.getIMMessage(auth, infos, meIMMessageHandler);
			} else {
				if (isDelete) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		} else {
			if (isDelete) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/* 跳转聊天信息页面 */
	public void startActivity(User result) {
		// Overload that opens ChatMessageActivity with the User passed as a Serializable under
		// "info".
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", result);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 获取IM提醒消息后刷新会话列表
	JsonHttpResponseHandler meIMMessageHandler = new JsonHttpResponseHandler() {
		// Both failure callbacks are empty, so a failed request leaves the list unchanged.
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	class onDateButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showDialog();
		}
	}

	/* 消息列表更新 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions behave the same: redraw if an adapter exists, otherwise load the list
			// for the first time.
			String action = intent.getAction();
			// 更新会话列表未读数量
			if (action.equals(messageAction)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					new NewsAsyncTask(mLoadingView).execute(0);
				}
			} else if (action.equals(messageUpdateAction)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					new NewsAsyncTask(mLoadingView).execute(0);
				}
			}
		}
	}

	/* 获取会话列表数据 */
	private class NewsAsyncTask extends AsyncTaskBase {

		public NewsAsyncTask(LoadingView loadingView) {
			// Builds on AsyncTaskBase with the shared LoadingView.
			super(loadingView, false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = params[0];

			try {
				// Runs off the main thread. If the call throws, chats becomes null and the adapter
				// is built with null.
				InWatchApp.chats = RongIM.getInstance().getConversationList();
			} catch (Exception e) {
				InWatchApp.chats = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A new adapter, with its own caller, replaces any previous one on every load, refresh
			// or receiver-triggered reload.
			adapter = new NewsAdapter(mContext, InWatchApp.chats, mCustomListView, new messageListener());
			mCustomListView.setAdapter(adapter);

			// Ends the pull-to-refresh state even when the list came back null.
			mCustomListView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/* 获取用户数据 */
	private class AsyncGetUserInfo extends AsyncTask<Integer, Integer, User> {
		User info = new User();

		@Override
		protected User doInBackground(Integer... params) {
			// The position from the click listener is shifted down by one to index
			// InWatchApp.chats.
			String mId = InWatchApp.chats.get(params[0] - 1).getTargetId();
			String mName = InWatchApp.chats.get(params[0] - 1).getConversationTitle();
			RongIMClient.ConversationType type = InWatchApp.chats.get(params[0] - 1).getConversationType();
			// The unread count is reset in the shared list before the chat opens, so the redraw in
			// onResume shows it cleared.
			InWatchApp.chats.get(params[0] - 1).setUnreadMessageCount(0);
			// Defaults used when no IM info exists for the target: remark "医生" and isShow false.
			String remark = "医生";
			boolean isShow = false;

			try {
				if (type == RongIMClient.ConversationType.GROUP) {
					UserIMInfo inf = RongCloudEvent.getInstance().getIMUserInfo(mId);
					if(inf != null){
						mName = inf.getName();
						// Groups show their member count as the remark; for example getNum()
						// returning 5 gives "5人".
						remark = inf.getNum() + "人";
						isShow = inf.isShow();
					}
				} else {
					UserIMInfo inf = RongCloudEvent.getInstance().getIMUserInfo(mId);
					if(inf != null){
						mName = inf.getRealname();
						remark = inf.getRemark();
					}
				}
			} catch (Exception e) {
				// Any exception blanks the id, which makes onPostExecute show the re-login toast
				// instead of opening the chat.
				mId = "";
			}
			info.setId(mId);
			info.setName(mName);
			info.setType(type);
			info.setRemark(remark);
			info.setShow(isShow);
			return info;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (!(result == null) && !result.getId().equals("")) {
				startActivity(result);
			} else {
				Toast.makeText(getActivity(), "获取用户信息失败，请重新登录", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/* 获取待删除会话数据 */
	private class AsyncDeleteInfo extends AsyncTask<Integer, Integer, User> {
		User deleteinfo = new User();

		@Override
		protected User doInBackground(Integer... params) {
			String mName = "";
			String title = "";
			boolean fixation = false;
			// Same position-to-index shift as the click task.
			String mId = InWatchApp.chats.get(params[0] - 1).getTargetId();
			RongIMClient.ConversationType mType = InWatchApp.chats.get(params[0] - 1).getConversationType();

			try {
				if (mType == RongIMClient.ConversationType.GROUP) {
					UserIMInfo inf = RongCloudEvent.getInstance().getIMUserInfo(mId);
					if(inf != null){
						mName = inf.getName();
						// Builds the "name/remark" title that showConfirmDialog splits on the
						// first slash.
						title = inf.getName() + "/" + inf.getRemark();
						fixation = inf.isFixation();
					}
				} else {
					UserIMInfo inf = RongCloudEvent.getInstance().getIMUserInfo(mId);
					if(inf != null){
						mName = inf.getRealname();
						title = inf.getRealname() + "/" + inf.getRemark();
						fixation = inf.isFixation();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			deleteinfo.setId(mId);
			deleteinfo.setName(mName);
			deleteinfo.setType(mType);
			deleteinfo.setRemark(title);
			deleteinfo.setFixation(fixation);

			return deleteinfo;
		}

		@Override
		protected void onPostExecute(final User result) {
			super.onPostExecute(result);
			// Fixed conversations get no dialog, so a long press on them does nothing visible.
			if (!result.isFixation()) {
				// The first dialog offers delete, which opens showConfirmDialog for the second
				// confirmation; its copy button does nothing.
				DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity(), R.style.MyDialog, result.getName(), false,
						new DeleteConfirmDialog.OnCustomDialogListener() {

							@Override
							public void setDeleteButton() {
								// 展示dialog
								showConfirmDialog(result.getRemark(), result.getType(), result.getId());
							}

							@Override
							public void setCopyButton() {

							}
						});
				dialog.show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/* 头像点击事件 */
	class messageListener implements NewsAdapter.ConversationListener {
		@Override
		public void onHeadClick(String id) {
			// 点击头像后跳转医生详情页面
			Intent intent = new Intent();
			// Opens the doctor page with the clicked id and a fixed "address" extra.
			intent.setClass(getActivity(), DoctorSelectWebViewActivity.class);
			intent.putExtra("doctorid", id);
			intent.putExtra("address", "devil//li");
			NewsFragment.this.startActivity(intent);
		}
	}

	JsonHttpResponseHandler mGetUserInfoHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				// Code 200 updates the date; code 202 signs the user out. Other codes are ignored.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.length() > 0) {
						if (data.has("nextissuingtime")) {
							String issuingtime = data.getString("nextissuingtime");
							// The raw server string is stored even when it is empty or "null";
							// only the label update is skipped then.
							sp.edit().putString("issuingtime", issuingtime).commit();
							if (issuingtime != null && !issuingtime.equals("") && !issuingtime.equals("null")) {
								String formattime = Utils.getFormatTimeString(issuingtime);
								if (formattime != null && !formattime.equals("")) {
									// Joda DateTime parses the formatted string, and pattern
									// "EEEE" appends the full weekday name in the default locale,
									// giving text like "<date> (<weekday>)".
									DateTime time = new DateTime(formattime);
									mDateText.setText(formattime + " (" + time.toString("EEEE") + ")");
								}
							}
						}
					}
				}else if(response.getInt("code") == 202){
					Toast.makeText(getActivity(), "用户验证失败，请重新登陆！", Toast.LENGTH_SHORT).show();
					// Shows the toast, then calls InWatchApp.exitLogin.
					InWatchApp.exitLogin(getActivity());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	/* 发布时间修改回调 */
	JsonHttpResponseHandler meIssuingHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			Log.d("meIssuingHandler", response.toString());
			try {
				// Here the code is read as a string, unlike mGetUserInfoHandler, which reads it
				// with getInt.
				if (response.getString("code").equals("200")) {
					// Stores issTime's numeric value; the next successful user-info response
					// replaces it with the server string.
					sp.edit().putString("issuingtime", String.valueOf(issTime)).commit();
				} else {
					// The server's message is shown when the code is not "200".
					Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};

	/* 页面暂停与销毁事件 */
	@Override
	public void onPause() {
		super.onPause();
		// Flushes the adapter caller's cache each time the fragment pauses.
		if (adapter != null && adapter.caller != null) {
			adapter.caller.fluchCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in findView.
		getActivity().unregisterReceiver(messageReceiver);

		if (adapter != null && adapter.caller != null) {
			// Cancels any tasks the adapter caller still has running once the fragment is
			// destroyed.
			adapter.caller.cancelAllTasks();
		}
	}
}
