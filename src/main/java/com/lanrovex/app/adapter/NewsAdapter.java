/*
 * Binds a list of messaging conversations to rows, each showing a preview of the latest message, a
 * name, a bracketed subtitle, the send time, an unread marker and an avatar. getView reads the
 * conversation at the position and looks up display info by target id in InWatchApp.info. When
 * that cache has nothing, it asks RongCloudEvent to fetch group or user info instead. Avatars load
 * through InWatchApp.caller with the list view passed in. Tapping the avatar of a doctor or
 * case-manager row hands the target id to the ConversationListener.
 */
package com.lanrovex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovex.app.utils.Utils;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.R;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.utils.FaceConversionUtil;
import com.lanrovex.app.view.MyCircleImageView;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.view.CustomListView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	protected static final String TAG = "NewsAdapter";
	private List<Conversation> lists;
	private Context mContext;
	public ConversationListener listener;
	private CustomListView mCustomListView;

	/**
	 * Fields are assigned only when the context is non-null and the list has at least one entry;
	 * otherwise every field, the listener included, stays null and getCount reports 0.
	 */
	public NewsAdapter(Context mContext, List<Conversation> news,CustomListView customListView,ConversationListener listener) {
		if (mContext != null && news != null && news.size() >= 1) {
			this.mContext = mContext;
			this.lists = news;
			this.listener=listener;
			this.mCustomListView=customListView;

		}
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		String str = "";
		String str_name="";
		String str_type="";
		String str_date="";
		String imgurl="";
		// Empty texts and a zero count are what the row shows when the conversation is null or a
		// lookup fails.
		int notReadNum=0;
		if(lists.get(position)!=null){
			MessageContent content=lists.get(position).getLatestMessage();
			if (content instanceof TextMessage){
				TextMessage tm = (TextMessage) content;
				if (tm != null) {
					str = tm.getContent();
				}
			} else if (content instanceof ImageMessage) {
				ImageMessage tm = (ImageMessage) content;
				if (tm != null) {
					str = "图片消息";
				}
			} else if (content instanceof VoiceMessage) {
				VoiceMessage tm = (VoiceMessage) content;
				// A voice message with no URI leaves the preview empty.
				if (tm != null && tm.getUri() != null) {
					str = "语音消息";
				}
			} else if (content instanceof RichContentMessage) {
				RichContentMessage tm = (RichContentMessage) content;
				str = "图文消息";
				if (tm != null) {
					// The title replaces the fixed label set just above.
					str = tm.getTitle();
				}
			}
			if(lists.get(position).getConversationType()== Conversation.ConversationType.GROUP){
				UserIMInfo info=null;
				try {
					// Any exception from the cache lookup is logged and handled the same as a
					// miss.
					info=InWatchApp.info.get(lists.get(position).getTargetId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(info!=null){
					str_name=info.getName();
					// The subtitle is the member count with a suffix, e.g. 5 gives "5人".
					str_type=info.getNum()+"人";
					imgurl=info.getIcon();
				} else {
					// On a miss the row shows an empty name and subtitle for this bind, and a
					// group-info request is issued.
					RongCloudEvent.getInstance().getGroupInfo(lists.get(position).getTargetId());
				}
			} else {
				UserIMInfo info=null;
				try {
					info=InWatchApp.info.get(lists.get(position).getTargetId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(info!=null){
					str_name=info.getRealname();
					// The remark becomes the subtitle and also decides below whether the avatar is
					// clickable.
					str_type=info.getRemark();
					imgurl=info.getIcon();
				} else {
					RongCloudEvent.getInstance().getUserInfo(lists.get(position).getTargetId());
				}
			}

			try {
				// A failure here leaves the date empty and the unread count at 0.
				str_date= Utils.getFormatTime(lists.get(position).getSentTime());
				notReadNum=lists.get(position).getUnreadMessageCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Child views are inflated and cached only for a fresh row; recycled rows reuse the Holder
		// stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.conversation_list_item, null);
			holder = new Holder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.user_content);
			holder.tv_name= (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_type= (TextView) convertView.findViewById(R.id.user_type);
			holder.tv_date= (TextView) convertView.findViewById(R.id.user_date);
			holder.img= (MyCircleImageView) convertView.findViewById(R.id.msg_head);
			holder.unread= (ImageView) convertView.findViewById(R.id.img_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Skipped when the preview is null, such as a text message with null content or a rich
		// message without a title.
		if (str != null) {
			SpannableString sp = FaceConversionUtil.getInstace().getExpressionString(mContext, str);
			if(notReadNum>0) {
				holder.unread.setVisibility(View.VISIBLE);
				// String concatenation turns the spannable into plain text, so with 3 unread the
				// row reads "[3条]" followed by the plain preview.
				holder.tv_content.setText("[" + notReadNum + "条]" + sp);
			} else {
				// The marker is hidden explicitly because a recycled row may still show it.
				holder.unread.setVisibility(View.GONE);
				holder.tv_content.setText(sp);
			}
		}
		holder.tv_name.setText(str_name);
		// An empty subtitle still renders as "()".
		holder.tv_type.setText("("+str_type+")");
		holder.tv_date.setText(str_date);
		long url_time=System.currentTimeMillis();
		// The same time-suffixed string is the view tag and the key passed to loadBitmaps, so each
		// bind gets a distinct key even for a repeated URL.
		holder.img.setTag(imgurl+"/"+url_time);
		InWatchApp.caller.loadBitmaps(holder.img, imgurl,mCustomListView, imgurl+"/"+url_time,"0","0","0");

		// Only doctor and case-manager rows get a head-click listener that reports the target id;
		// other rows clear the one a reused view may still hold.
		if(str_type.equals("医生")||str_type.equals("个管师")) {
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses the position captured at bind time; the listener is replaced on every
					// bind.
					listener.onHeadClick(lists.get(position).getTargetId());
				}
			});
		} else {
			holder.img.setOnClickListener(null);
			holder.img.setClickable(false);
		}
		// Target ids present in InWatchApp.unuse_info get a red name; all others are reset to
		// gray, which recycled rows need.
		if(InWatchApp.unuse_info.containsKey(lists.get(position).getTargetId())){
			holder.tv_name.setTextColor(Color.RED);
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#505050"));
		}
		return convertView;
	}

	public interface ConversationListener{
		void onHeadClick(String targetId);
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class Holder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_type;
		TextView tv_date;
		MyCircleImageView img;
		ImageView unread;
	}
}
