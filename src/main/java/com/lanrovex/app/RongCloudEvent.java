/*
 * Acts as the app-wide IM listener: once setOtherListener registers it, it handles incoming
 * messages, send results and connection changes. For each incoming message it moves the matching
 * conversation into InWatchApp.chats and sets that conversation to do-not-disturb. It then looks
 * up the sender or group in InWatchApp.info, asks the server for any missing entry, broadcasts the
 * message and posts a notification. meHandler stores each server reply in InWatchApp.info, saves
 * the whole map to a file and broadcasts an update. When another device logs in, handleMessage
 * logs the user out and loads the knowledge slides, and AsyncGetKnowlegeInfo turns their images
 * into InWatchApp.knowledge_Bitmaps through the disk cache.
 */
package com.lanrovex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.activity.ChatMessageActivity;
import com.model.SlideImageInfo;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.network.EyishengAPI;
import com.lanrovex.app.network.HttpManager;
import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.wjq.lib.http.JsonHttpResponseHandler;
import com.wjq.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rong IM 中所有的事件监听
 * 
 */
public final class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,RongIM.OnSendMessageListener,RongIMClient.ConnectionStatusListener,ApiCallback,Handler.Callback{

	private static final String TAG = RongCloudEvent.class.getSimpleName();
	private static RongCloudEvent mRongCloudInstance;
	private Context mContext;
	/**
	 * 初始化 RongCloud.
	 *
	 * @param context 上下文。
	 */
	public static void init(Context context) {
		// Later calls keep the first instance and ignore their context.
		if (mRongCloudInstance == null) {
			synchronized (RongCloudEvent.class) {
				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}
			}
		}
	}

	/**
	 * 构造方法。
	 */
	private RongCloudEvent(Context context) {
		initDefaultListener();
		mContext=context;
		// Handler(Callback) binds to the looper of the constructing thread; init is called from
		// Application.onCreate, so handleMessage runs on the main thread.
		mHandler=new Handler(this);
	}

	private void initDefaultListener() {}

	public void setOtherListener() {
		//设置接收消息的监听器。
		// No messages, sends or connection changes reach this class until setOtherListener has
		// been called.
		RongIMClientWrapper.setOnReceiveMessageListener(this);
		//设置发送消息的监听器。
		RongIM.getInstance().setSendMessageListener(this);
		RongIMClientWrapper.setConnectionStatusListener(this);
	}

	/**
	 * 获取 RongCloud 实例。
	 *
	 * @return RongCloud。
	 */
	public static RongCloudEvent getInstance() {
		// Returns null until init has run.
		return mRongCloudInstance;
	}


	/*
	* 接收消息的监听器。
	* */
	@Override
	public boolean onReceived(Message message, int left) {
		final MessageContent messageContent = message.getContent();
		String content="";
		String senderId=message.getSenderUserId();
		String targetId=message.getTargetId();
		UserIMInfo info=new UserIMInfo();
		Conversation.ConversationType type=message.getConversationType();
		
		boolean isContain=false;
		// Each chat whose target matches is replaced in place by a fresh conversation, so its
		// position does not change. If none matches, the new one goes to the front: with chats [A,
		// B], a message for C gives [C, A, B], while a message for B gives [A, B'].
		if(InWatchApp.chats!=null){
		for(int k=0;k<InWatchApp.chats.size();k++){
			if(InWatchApp.chats.get(k).getTargetId().equals(targetId)){
				InWatchApp.chats.set(k, RongIM.getInstance().getRongIMClient().getConversation(type, targetId));
				isContain=true;
			}
		}
		if(!isContain){
			InWatchApp.chats.add(0,RongIM.getInstance().getRongIMClient().getConversation(type, targetId));
		}
		}else{
			InWatchApp.chats=new ArrayList<Conversation>();
			InWatchApp.chats.add(0,RongIM.getInstance().getRongIMClient().getConversation(type, targetId));
		}
		// Runs for every incoming message, so each conversation that receives anything ends up
		// DO_NOT_DISTURB; success and failure are both ignored.
		setNotifyQuite(type,targetId);
		// For groups, info is keyed by group id and the sender's own info is also requested if
		// missing. For private chats it is keyed by sender. For any other type, info stays the
		// empty object created above. When the map has no entry, info becomes null and the request
		// completes later, so this message is broadcast and notified with null info.
		if (message.getConversationType()==Conversation.ConversationType.GROUP){
			info=InWatchApp.info.get(targetId);
			if(info==null){
				getGroupInfo(targetId);
			} 
			UserIMInfo infSender=InWatchApp.info.get(senderId);
			if(infSender==null){
				getUserInfo(senderId);
			} 
		}else if (message.getConversationType()==Conversation.ConversationType.PRIVATE){
			info=InWatchApp.info.get(senderId);
			if(info==null){
				getUserInfo(senderId);
			}
		}

		// Each known type replaces content with a fallback text or the message's own text or
		// title; any other type leaves content empty.
		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			content = "收到一条文本消息";
			if (textMessage != null) {
				content =  textMessage.getContent();
			}
		} else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			content = "收到一张图片";
		} else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			content ="收到一条语音";
		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			content = "收到一条图文信息";
			if (richContentMessage != null) {
				content = richContentMessage.getTitle();
			}
		} else {
			Log.d(TAG, "onReceived-其他消息，自己来判断处理");
		}

		Intent mIntent = new Intent("com.lanrovex.app.IM.message");
		Bundle bundle=new Bundle();
		bundle.putSerializable("info", info);
		mIntent.putExtras(bundle);
		mContext.sendBroadcast(mIntent);
		// Sound defaults to on ("1") when the setting was never saved.
		String isNotifiSound=ValueStorage.getString("is_notify_sound", "1");
		initNotifiManager(isNotifiSound);
		showNotification(content, info, type);
		return false;
	}

	/*
	* 通知消息。
	* */
	private Notification mNotification;
	private NotificationManager mManager;
	/**
	 * Static throttle: only the first message in a 1.5 s window gets sound. For example, messages
	 * at 0 ms and 800 ms give one sound, and a message at 1600 ms sounds again after the timer has
	 * reset the flag.
	 */
	private static Boolean isReceive=false;
	private void initNotifiManager(String isnotifi){
		// A new Notification is built for every message, so this must run before showNotification,
		// which fills in and posts mNotification.
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "您有一条新消息！";
		if(!isReceive){
			isReceive=true;
			if(isnotifi.equals("1")){
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isReceive=false;
				}
			}, 1500); //1.5秒
		}
		// 通知将自动取消
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}
	private void showNotification(String content,UserIMInfo info,Conversation.ConversationType type){
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(mContext, ChatMessageActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("info", info);
		i.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
		// 联系人信息可能尚未获取到
		String title = info == null ? "" : ("1".equals(info.getType())?info.getRealname():info.getName());
		mNotification.setLatestEventInfo(mContext, title,content,
				pendingIntent);
		// Id 0 is shared by every message, so each notification replaces the previous one.
		mManager.notify(0, mNotification);
	}

	/**
	 * 将会话设置为免打扰
	 */
	public void setNotifyQuite(Conversation.ConversationType type,String id){
		RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(type, id, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
			@Override
			public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
	};


	/**
	 * 通过用户id获取用户信息
	 */
	public void getUserInfo(String userid) {
		// The result arrives asynchronously in meHandler; any exception raised while sending is
		// only printed.
		try {
			String mAuth=ValueStorage.getString("auth", "");
			String mType="1";
			EyishengAPI.getGroupUserInfo(userid, mType, mAuth,meHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前登录用户的信息
	 */
	public void getServerUserInfo() {
		// Falls back to an empty id when no user_id is stored.
		getUserInfo(ValueStorage.getString("user_id", ""));
	}

	/**
	 * 通过群id获取群信息
	 */
	public void getGroupInfo(String groupId) {
		try {
			String mAuth=ValueStorage.getString("auth", "");
			String mType="2";
			EyishengAPI.getGroupUserInfo(groupId, mType, mAuth,meHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户信息请求返回接口。
	 */
	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(org.json.JSONObject response) {
			super.onSuccess(response);
			try {
				if(response.has("data")){
					JSONObject json = response.getJSONObject("data");
					UserIMInfo info=new UserIMInfo();
					if(json.has("type")){
						if(json.getString("type").equals("1")){
							if(json.has("userid")) info.setUserid(json.getString("userid"));
							if(json.has("username")) info.setUsername(json.getString("username"));
							if(json.has("nickname")) info.setNickname(json.getString("nickname"));
							if(json.has("realname")) info.setRealname(json.getString("realname"));
							if(json.has("modelid")) info.setModelid(json.getString("modelid"));
							if(json.has("balance")) info.setBalance(json.getString("balance"));
							if(json.has("type")) info.setType(json.getString("type"));
							if(json.has("icon")) info.setIcon(json.getString("icon"));
							if(json.has("remark")) info.setRemark(json.getString("remark"));
							if(json.has("header")) info.setHeard(json.getString("header"));
							if(json.has("must")) info.setMust(json.getBoolean("must"));
							if(json.has("fixation")) info.setFixation(json.getBoolean("fixation"));
							if(json.has("sex")) info.setSex(json.getString("sex"));
							if(json.has("docname")) info.setDoctorName(json.getString("docname"));
							// getString throws if userid is missing, and the catch below then
							// skips the file write; the same holds for gid in the group branch.
							InWatchApp.info.put(json.getString("userid"),info);
						}else if(json.getString("type").equals("2")){
							if(json.has("gid")) info.setGid(json.getString("gid"));
							if(json.has("userid")) info.setUserid(json.getString("userid"));
							if(json.has("name")) info.setName(json.getString("name"));
							if(json.has("must")) info.setMust(json.getBoolean("must"));
							if(json.has("type")) info.setType(json.getString("type"));
							if(json.has("icon")) info.setIcon(json.getString("icon"));
							if(json.has("show")) info.setShow(json.getBoolean("show"));
							if(json.has("num")) info.setNum(json.getString("num"));
							if(json.has("fixation")) info.setFixation(json.getBoolean("fixation"));
							InWatchApp.info.put(json.getString("gid"),info);
						}
						// Rewrites the whole map after every reply, not just the new entry.
						try {
							Utils.writeContactInfo(mContext,InWatchApp.PATIENT + ".txt",InWatchApp.info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sent even when the reply had no data or failed to parse, so listeners refresh
			// regardless.
			Intent mIntent = new Intent("com.lanrovex.app.IM.message.update");
			mContext.sendBroadcast(mIntent);
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}

	};

	/*
	* 消息发送前的接口。
	* */
	@Override
	public Message onSend(Message message) {
		return message;
	}

	/*
	* 消息发送后的接口。
	* */
	@Override
	public boolean onSent(final Message message,final RongIM.SentMessageErrorCode sentMessageErrorCode) {
		// The failure branches take no action; every outcome falls through to the logging below.
		if(message.getSentStatus()==Message.SentStatus.FAILED){
			if(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM){
			}else if(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION){
			}else if(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP){
			}else if(sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST){
			}
		 
		}
		MessageContent messageContent = message.getContent();
		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
		} else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
		}else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
		}else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
		} else {
			Log.d(TAG, "onSent-其他消息，自己来判断处理");
		}
		return false;
	}


	/*
	* 链接状态的监听器
	*/

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
			if (connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
				Log.e("IMClient","---连接成功");
			}else if (connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING){
				Log.e("IMClient","---连接中");
			}else if (connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED){
				Log.e("IMClient","---断开连接");
			}else if (connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE){
				Log.e("IMClient","---网络不可用");
			}else if (connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
				Log.e("IMClient","---其他设备登陆");
				// handleMessage ignores msg.what, so any message sent to this handler triggers the
				// logout.
				mHandler.sendEmptyMessage(5);
			}
	}

	@Override
	public void onComplete(AbstractHttpRequest abstractHttpRequest, Object o) {}

	@Override
	public void onFailure(AbstractHttpRequest abstractHttpRequest, BaseException e) {}

	private Handler mHandler;

	@Override
	public boolean handleMessage(android.os.Message msg) {
		// Steps in order: clear the login flag, show a toast on the last tracked activity, request
		// the knowledge slides, empty the contact file and log out. If InWatchApp.list is empty,
		// list.get(-1) throws before anything after the flag runs, and the catch at the end
		// swallows it.
		try {
			ValueStorage.put("isLogin",false);
			Toast.makeText(InWatchApp.list.get(InWatchApp.list.size()-1),
					"其他设备登录", Toast.LENGTH_SHORT).show();
			// isLogin was set to false just above, so this call always passes "09".
			EyishengAPI.getKnowledge(ValueStorage.getBoolean("isLogin") ? "08" : "09", meMessageHandler);
			try {
				Utils.writeContactInfo(mContext, InWatchApp.PATIENT + ".txt", new HashMap<String,UserIMInfo>());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// exitLogin clears isLogin again, opens the login screen and disconnects IM.
			InWatchApp.exitLogin(InWatchApp.list.get(InWatchApp.list.size() - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 知识库信息
	 */
	JsonHttpResponseHandler meMessageHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(org.json.JSONObject response) {
			super.onSuccess(response);
			try {
				// Only a reply with code "0" replaces slideImageList and knowledge_ids.
				if (response.has("code")
						&& response.getString("code").equals("0")) {
					JSONArray data = response.getJSONArray("data");
					// knowledge_ids is sized to match the reply, and clearing the list keeps index
					// i of both in step with data[i].
					InWatchApp.knowledge_ids=new String[data.length()];
					InWatchApp.slideImageList.clear();
					for (int i = 0; i < data.length(); i++) {
						SlideImageInfo info = new SlideImageInfo();
						info.setCropImageUrl(HttpManager.mTestHostApi
								+ data.getJSONObject(i)
								.getString("cropImageUrl"));
						info.setDetailImageUrl(HttpManager.mTestHostApi
								+ data.getJSONObject(i).getString(
								"detailImageUrl"));
						info.setId(data.getJSONObject(i).getString("id"));
						info.setSlideType(data.getJSONObject(i).getString(
								"slideType"));
						InWatchApp.slideImageList.add(info);
						// Slides of type "02" store "activity:" plus the host and detail image
						// url; all other slides store their id.
						if(data.getJSONObject(i).getString("slideType").equals("02")){
							InWatchApp.knowledge_ids[i]="activity:"+HttpManager.mTestHostApi+data.getJSONObject(i).getString("detailImageUrl");
						}else
						InWatchApp.knowledge_ids[i]=data.getJSONObject(i).getString("id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The images are also loaded when the reply was not parsed; in that case the list
			// still holds the previous slides and those are decoded again.
			if (InWatchApp.slideImageList != null) {
				new AsyncGetKnowlegeInfo().execute(InWatchApp.slideImageList);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}

	};
	/**
	 * For each slide it hashes the crop image url into a disk cache key, downloads into the cache
	 * on a miss, decodes a downsampled bitmap and falls back to a failure icon.
	 */
	private class AsyncGetKnowlegeInfo extends AsyncTask<ArrayList<SlideImageInfo>, Integer, Bitmap[]>{
		Bitmap[] bits = null;
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;
		Bitmap bitmap = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap[] doInBackground(
				ArrayList<SlideImageInfo>... params) {
			// The array matches the list in length; a slot stays null if an exception is thrown
			// for that image.
			bits = new Bitmap[params[0].size()];
			for (int i = 0; i < bits.length; i++) {
				fileDescriptor = null;
				bitmap = null;
				try {
					String imageUrl = params[0].get(i).getCropImageUrl();
					String key = InWatchApp.caller
							.hashKeyForDisk(imageUrl);
					DiskLruCache.Snapshot snapShot = InWatchApp.caller
							.getmDiskLruCache().get(key);
					if (snapShot == null) {
						// 如果没有找到对应的缓存，则准备从网络上请求数据，并写入到本地缓存
						DiskLruCache.Editor editor = InWatchApp.caller.getmDiskLruCache()
								.edit(key);
						// edit returns null while another edit of the same key is open; the second
						// lookup then finds nothing and the failure icon is used.
						if (editor != null) {
							OutputStream outputStream = editor.newOutputStream(0);
							if (imageUrl.startsWith("file://")) {
								if (InWatchApp.caller.downloadUrlToStreamFromFile(imageUrl.substring(7), outputStream)) {
									editor.commit();
								} else {
									editor.abort();
								}
							} else {
								if (InWatchApp.caller.downloadUrlToStream(imageUrl, outputStream)) {
									editor.commit();
								} else {
									editor.abort();
								}
							}
						}
						snapShot = InWatchApp.caller.getmDiskLruCache().get(key);
					}
					if (snapShot != null) {
						fileInputStream = (FileInputStream) snapShot
								.getInputStream(0);
						fileDescriptor = fileInputStream.getFD();
					}
					if (fileDescriptor != null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode only reads the image size; computeSampleSize turns it
						// into a sample size before the real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFileDescriptor(fileDescriptor,
								null, options);
						options.inSampleSize = InWatchApp.caller.computeSampleSize(
								options, -1, 819200);
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inTempStorage = new byte[16 * 1024];
						bitmap = BitmapFactory.decodeFileDescriptor(
								fileDescriptor, null, options);
					}
					// Closing the snapshot closes its input stream once the bitmap is decoded.
					if (snapShot != null) {
						snapShot.close();
					}
					if(bitmap==null){
						bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fail_image_icon);
					}
					bits[i] = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bits;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the bitmaps become visible to the rest of
			// the app only after every slide has been processed.
			InWatchApp.knowledge_Bitmaps = result;
		}

	}
}
