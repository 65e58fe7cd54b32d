/*
 * Binds a list of chat Message objects to ListView rows, inflating a left layout for received
 * messages and a right layout for sent ones. For each message it shows one of the text, image,
 * voice or rich-content panes and hides the others. Clicks on those panes, and long presses on
 * group avatars, are handed to the caller's playVoiceMessageListener. Avatars and pictures load
 * through InWatchApp.caller.loadBitmaps, keyed by a tag that includes the bind time. Other users'
 * names and icons come from the InWatchApp.info cache, while the local user's come from
 * ValueStorage values read once in the constructor.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.activity.GroupMemberDetailsActivity;
import com.lanrovex.app.utils.FaceConversionUtil;
import com.lanrovex.app.utils.UserIMInfo;
import com.wjq.lib.util.ValueStorage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

/**
 * 刷新聊天列表的适配器
 */
public class ChatMsgListAdapter extends BaseAdapter{

	/**
	 * The caller's list is kept by reference, so rows reflect changes to it once the adapter is
	 * told to refresh.
	 */
	private ArrayList<Message> coll;
	/**
	 * Passed to every loadBitmaps call together with the tag that was set on the target view.
	 */
	private ListView list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * 接口定义：语音播放回调通信，图片浏览回调通信，多人聊天@功能回调通信
	 */
	public playVoiceMessageListener  voiceListener;
	private Conversation.ConversationType type;
	/**
	 * Read once in the constructor, so later changes in ValueStorage only show up in a newly built
	 * adapter.
	 */
	private String myHeadImage, myNickname, myRealName, myLevel;

	public ChatMsgListAdapter(Context context, ArrayList<Message> coll,ListView list, Conversation.ConversationType type,playVoiceMessageListener voiceListener) {
		this.coll = coll;
		this.mContext = context;
		this.list = list;
		this.type = type;
		// With a null context or list, the constructor returns early and leaves the inflater,
		// listener and profile fields null; getCount then reports 0 for a null list.
		if(mContext == null || coll == null)
			return;
		mInflater = LayoutInflater.from(context);
		this.voiceListener = voiceListener;
		myHeadImage = ValueStorage.getString("avatar" , "");
		myLevel = ValueStorage.getString("user_heard" , "");
		myNickname = ValueStorage.getString("nick_name" ,"");
		myRealName = ValueStorage.getString("real_name" ,"");
	}

	@Override
	public int getCount() {
		return coll == null?0:coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll == null?null:coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		// Received messages are type 0 and sent ones type 1, so a recycled convertView always
		// comes from the same side's layout and can be reused without checking its direction.
		Message entity = coll.get(position);
		return entity.getMessageDirection().equals(Message.MessageDirection.RECEIVE) ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, here the two
		// IMsgViewType constants.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Taken once per bind and appended to image tags, so every bind gets a new key; for
		// example "avatarUrl" becomes "avatarUrl/" followed by this millisecond count.
		final long time = System.currentTimeMillis();
		Message entity = coll.get(position);
		final boolean isComMsg = entity.getMessageDirection().equals(Message.MessageDirection.RECEIVE);
		boolean isSendFail = entity.getSentStatus().equals(Message.SentStatus.FAILED);
		String targetId = entity.getTargetId();
		final String sendId = entity.getSenderUserId();
		ViewHolder holder;
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}
			holder = new ViewHolder();
			// Each lookup runs only when a row is first inflated; recycled rows reuse the holder
			// stored in the view's tag.
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvUserLevel = (TextView) convertView
					.findViewById(R.id.tv_level);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.voiceContent = (ImageView) convertView.findViewById(R.id.voice_content);
			holder.imageContent = (ImageView) convertView.findViewById(R.id.img_content);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.failImage = (ImageView) convertView.findViewById(R.id.image_fail);
			holder.llVoiceView = (LinearLayout) convertView.findViewById(R.id.voice_ll);
			holder.tvVoiceTimes = (TextView) convertView.findViewById(R.id.voice_times);
			holder.llRichView = (LinearLayout) convertView.findViewById(R.id.rich_ll);
			holder.richImage = (ImageView) convertView.findViewById(R.id.rich_img);
			holder.richContent = (TextView) convertView.findViewById(R.id.rich_content);
			holder.isComMsg = isComMsg;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 *	对文本消息，图片消息，语音消息，富文本消息进行设定
		 */
		MessageContent messageContent = entity.getContent();
		// Each branch sets the visibility of all four content views because a recycled row may
		// last have shown a different kind of message.
		if (messageContent instanceof TextMessage) {
			final TextMessage textMessage = (TextMessage) messageContent;
			holder.imageContent.setVisibility(View.GONE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.llRichView.setVisibility(View.GONE);
			// failImage and tvProgress are null-checked because findViewById returns null when the
			// inflated layout has no view with that id.
			if(holder.failImage != null)
				holder.failImage.setTag(entity.getMessageId() + "fail");
			if (textMessage.getContent() != null) {
				// The raw text goes through FaceConversionUtil to build a SpannableString before
				// it is set on the TextView.
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,textMessage.getContent());
				holder.tvContent.setText(spannableString);

			}
		} else if (messageContent instanceof ImageMessage) {
			final ImageMessage imageMessage = (ImageMessage) messageContent;
			holder.imageContent.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.llRichView.setVisibility(View.GONE);
			if(holder.tvProgress != null)
				holder.tvProgress.setTag(entity.getMessageId());
			if(holder.failImage != null)
				holder.failImage.setTag(entity.getMessageId() + "fail");
			if (imageMessage != null && imageMessage.getRemoteUri() != null) {
					Log.e("2222",imageMessage.getRemoteUri().toString());
					try {
						// Unless it starts with "http", the extra is expected to hold
						// "width/height" of the original picture.
						String wh = imageMessage.getExtra();
						/**
						 *	设置对应的宽高比例,避免图片跟随加载图片后出现变换。
						 */
						if (!wh.startsWith("http")) {
							int width = Integer.valueOf(wh.subSequence(0, wh.indexOf("/")).toString());
							int height = Integer.valueOf(wh.substring(wh.indexOf("/")+1));
							int newWidth = 0, newHeight = 0;
							// For "800/600" with a maxWidth of 200px, the width is 200 and the
							// height is 600*200/800 = 150. For "600/800" with a minWidth of 100px,
							// the height is 800*100/600 = 133 by integer division. A square uses
							// minWidth for both sides.
							if (width > height) {
								newWidth = mContext.getResources().getDimensionPixelSize(R.dimen.maxWidth);
								newHeight = height * newWidth / width;
							} else if (width < height) {
								newWidth = mContext.getResources().getDimensionPixelSize(R.dimen.minWidth);
								newHeight = height * newWidth / width;
							} else if (width == height) {
								newWidth = mContext.getResources().getDimensionPixelSize(R.dimen.minWidth);
								newHeight = newWidth;
							}

							ViewGroup.LayoutParams lp = holder.imageContent.getLayoutParams();
							lp.height = newHeight;
							lp.width = newWidth;
							holder.imageContent.setLayoutParams(lp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The same string is set as the tag and passed as the load key, so the loader
					// can match the result to this view.
					holder.imageContent.setTag(imageMessage.getRemoteUri().toString() + "/" + time);
					InWatchApp.caller.loadBitmaps(holder.imageContent,imageMessage.getRemoteUri().toString(),list,imageMessage.getRemoteUri().toString() + "/" + time,"0","0","0");
				holder.imageContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						/**
						 *	图片消息点击查看，当extra图片地址为http开头和file开头的。丢给displayImage（String）处理
						 *	否则播放远端图片
						 */
						if(imageMessage.getExtra() != null && (imageMessage.getExtra().startsWith("http") || imageMessage.getExtra().startsWith("file")))
							voiceListener.displayImage(imageMessage.getExtra().toString());
						else
							voiceListener.displayImage("display" + imageMessage.getRemoteUri().toString());
					}
				});
				// Returning false leaves the long press unconsumed.
				holder.imageContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return false;
					}
				});
			}
		} else if (messageContent instanceof VoiceMessage) {
			final VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			holder.llVoiceView.setVisibility(View.VISIBLE);
			holder.imageContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			holder.llRichView.setVisibility(View.GONE);
			if(holder.failImage != null)
				holder.failImage.setTag(entity.getMessageId() + "fail");
			if (voiceMessage != null && voiceMessage.getUri() != null) {
				// The duration is followed by two apostrophes; for example, a duration of 5 is
				// shown as "5''".
				holder.tvVoiceTimes.setText(String.valueOf(voiceMessage.getDuration()) + "''");
				if (isComMsg) {
					holder.voiceContent.setBackgroundResource(R.drawable.audio3_l);
				} else {
					holder.voiceContent.setBackgroundResource(R.drawable.audio3_r);
				}
				// Copied into a final local so the click listener captures this row's voice icon,
				// which playVoice receives together with the message direction.
				final ImageView clickView =  holder.voiceContent;
				holder.llVoiceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						voiceListener.playVoice(voiceMessage.getUri(),clickView,isComMsg);
					}
				});
				holder.llVoiceView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return false;
					}
				});
			}
		}else if(messageContent instanceof RichContentMessage){
			final RichContentMessage richContentMessage = (RichContentMessage)messageContent;
			holder.llRichView.setVisibility(View.VISIBLE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			if(richContentMessage != null){
				holder.richContent.setText(richContentMessage.getContent());
				// The rich picture is only loaded when an image URL is present.
				if(richContentMessage.getImgUrl()!= null ){
					holder.richImage.setTag(richContentMessage.getImgUrl().toString() + "/" + time);
					InWatchApp.caller.loadBitmaps(holder.richImage , richContentMessage.getImgUrl().toString(),list,richContentMessage.getImgUrl().toString() + "/" + time,"0","0","0");
				}
				holder.llRichView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The message's extra string is what displayRichView receives.
						voiceListener.displayRichView(richContentMessage.getExtra());
					}
				});
				holder.llRichView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return false;
					}
				});

			}
		}
		/**
		 *	对它人姓名和头像的设定。
		 * 它人信息，从缓存中获取信息，如果没有。丢给RongCloudEvent，获取用户信息。
		 */
		if (isComMsg) {
			// Private chats look up the conversation's target id, while group chats look up each
			// message's sender id.
			if(type == Conversation.ConversationType.PRIVATE){
				UserIMInfo inf = InWatchApp.info.get(targetId);
				String userLevel = "", userName = "", userIcon = "";
				if(inf != null){
					userLevel = inf.getHeard();
					userName = inf.getRealname();
					userIcon = inf.getIcon();
				}else{
					// On a cache miss this bind shows an empty name and icon, and the lookup is
					// requested; the result is only used when the row is bound again.
					RongCloudEvent.getInstance().getUserInfo(targetId);
				}
				// getHeard may return null, so the level view is shown only for a non-null,
				// non-empty value.
				if (userLevel != null && !userLevel.equals("")) {
					holder.tvUserLevel.setText(userLevel);
					holder.tvUserLevel.setVisibility(View.VISIBLE);
				}else
					holder.tvUserLevel.setVisibility(View.GONE);
				holder.tvUserName.setText(userName);
				holder.icon.setTag(userIcon + "/" + time);
				InWatchApp.caller.loadBitmaps(holder.icon , userIcon , list , userIcon + "/" + time,"0","0","0");

			}
			else if(type == Conversation.ConversationType.GROUP){
				UserIMInfo inf = InWatchApp.info.get(sendId);
				String userLevel = "", userName = "", userIcon = "";
				if(inf != null){
					userLevel = inf.getHeard();
					userName = inf.getRealname();
					userIcon = inf.getIcon();
				}else{
					RongCloudEvent.getInstance().getUserInfo(sendId);
				}
				if (userLevel != null && !userLevel.equals("")) {
					holder.tvUserLevel.setText(userLevel);
					holder.tvUserLevel.setVisibility(View.VISIBLE);
				}else
					holder.tvUserLevel.setVisibility(View.GONE);
				holder.tvUserName.setText(userName);
				holder.icon.setTag(userIcon + "/" + time);
				InWatchApp.caller.loadBitmaps(holder.icon , userIcon , list , userIcon + "/" + time,"0","0","0");
			}
		} else {
			// Sent rows show the stored nickname in group chats and the real name otherwise.
			if(type == Conversation.ConversationType.GROUP)
				holder.tvUserName.setText(myNickname);
			else
				holder.tvUserName.setText(myRealName);
			if (myLevel != null && !myLevel.equals("")) {
				holder.tvUserLevel.setText(myLevel);
				holder.tvUserLevel.setVisibility(View.VISIBLE);
			}else
				holder.tvUserLevel.setVisibility(View.GONE);

			holder.icon.setTag(myHeadImage + "/" + time);
			InWatchApp.caller.loadBitmaps(holder.icon , myHeadImage,list,myHeadImage + "/" +time,"0","0","0");
		}

		// The failure marker is visible only when the message's sent status is FAILED.
		if (isSendFail && holder.failImage != null) {
			holder.failImage.setVisibility(View.VISIBLE);
		} else if (holder.failImage != null) {
			holder.failImage.setVisibility(View.GONE);
		}
		if(entity.getConversationType().equals(Conversation.ConversationType.GROUP)){
			// Opens GroupMemberDetailsActivity with the sender's cached UserIMInfo as the
			// "details" extra; that extra is null when the sender is not in the cache.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(mContext, GroupMemberDetailsActivity.class);
					intent.putExtra("details", InWatchApp.info.get(sendId));
					mContext.startActivity(intent);
				}
			});

			// Inserts "@" plus the sender's cached nickname through atOtherText, and returns true
			// so the long press is consumed even when nothing is cached.
			holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					UserIMInfo info = InWatchApp.info.get(sendId);
					if (info != null)
						voiceListener.atOtherText("@" + info.getNickname(),true);
					return true;
				}
			});
		}
		// The message's sent time is formatted as a date that includes the year.
		holder.tvSendTime.setText(Utils.getFormatTimeWithYear(entity.getSentTime()));

		return convertView;
	}

	/**
	 * getItemViewType returns these values, which must stay within 0 to getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	public interface playVoiceMessageListener{
		public void playVoice(Uri uri, ImageView voiceView, boolean isComMsg);
		public void displayImage(String path);
		public void displayRichView(String url);
		public void atOtherText(String nickname,boolean isNickName);
	}
	/**
	 * Caches one row's child views so binding a recycled row skips repeated findViewById calls.
	 */
	class ViewHolder {
		public boolean isComMsg = true;
		public ImageView icon;
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvUserLevel;
		public TextView tvContent;
		public TextView tvVoiceTimes;
		public ImageView failImage;
		public TextView tvProgress;
		public ImageView voiceContent;
		public ImageView imageContent;
		public LinearLayout llVoiceView;
		public LinearLayout llRichView;
		public ImageView richImage;
		public TextView richContent;
	}
	/**
	 *	onPause,刷新图像缓存。
	 */
	public void onPause(){
		// Delegates to the shared loader's fluchCache.
		InWatchApp.caller.fluchCache();
	}

	/**
	 *	onDestroy，取消所有图像加载任务。
	 */
	public void onDestroy(){
		// Delegates to the shared loader's cancelAllTasks.
		InWatchApp.caller.cancelAllTasks();
	}
}
