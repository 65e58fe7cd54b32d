/*
 * Turns a list of chat conversations into rows showing the peer's name, a description, a preview
 * of the latest message, the send time, an unread count and an avatar. getView first builds these
 * strings from the conversation and from the app-wide user info map keyed by target id. It then
 * binds them to a recycled holder. Avatars load through the HttpCaller with the list view as
 * container, and only two role labels make the avatar clickable; that click forwards the target id
 * to the ConversationListener.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.network.HttpCaller;
import com.lanrovex.app.utils.FaceConversionUtil;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.utils.Utils;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	protected static final String TAG = "NewsAdapter";

	private Context mContext;
	private List<RongIMClient.Conversation> lists;
	private HashMap<String, SoftReference<Bitmap>> hashMaps = new HashMap<String, SoftReference<Bitmap>>();
	private CustomListView mCustomListView;
	public ConversationListener listener;
	public HttpCaller caller;


	public NewsAdapter(Context context, List<RongIMClient.Conversation> data,
			CustomListView customListView, ConversationListener listener) {
		// With a null context, or null or empty data, the constructor returns early and leaves
		// every field null; getCount then reports zero.
		if (context == null || data == null || data.size() < 1)
			return;
		this.mContext = context;
		this.lists = data;
		this.listener = listener;
		this.mCustomListView = customListView;
		caller=new HttpCaller(context);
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

		// Every display value starts empty, so a missing conversation, message or user entry binds
		// as blanks rather than leaving text from a recycled row.
		String chat = "";
		String name = "";
		String date = "";
		String descrp = "";
		int count = 0;
		String imageUrl = "";

		if (lists.get(position) != null) {
			RongIMClient.MessageContent messageContent = lists.get(position)
					.getLatestMessage();

			// The preview depends on the message type: text shows its content, image shows a fixed
			// label, voice shows one only when it has a URI, and rich content shows its title. Any
			// other type leaves the preview empty.
			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
				if (textMessage != null)
					chat = textMessage.getContent();
			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
				if (imageMessage != null)
					chat = "图片消息";
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				if (voiceMessage != null)
					if (voiceMessage.getUri() != null)
						chat = "语音消息";
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				chat = "图文消息";
				if (richContentMessage != null)
					chat = richContentMessage.getTitle();
			}
			// Groups show their name and their number followed by 人; other conversations show the
			// real name, with the remark as the description.
			if (lists.get(position).getConversationType() == RongIMClient.ConversationType.GROUP) {

				UserIMInfo inf = null;
				try {
					// A lookup failure is only logged and leaves the name, icon and description
					// empty.
					inf = InWatchApp.info.get(
							lists.get(position).getTargetId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (inf != null) {
					name = inf.getName();
					imageUrl = inf.getIcon();
					descrp = inf.getNum() + "人";
				}

			} else {
				UserIMInfo inf = null;
				try {
					inf = InWatchApp.info.get(
							lists.get(position).getTargetId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (inf != null) {
					name = inf.getRealname();
					imageUrl = inf.getIcon();
					descrp = inf.getRemark();
				}
			}
			// A failure here keeps the date empty and the unread count at zero.
			try {
				date = Utils.getFormatTime(lists.get(position).getSentTime());
				count = lists.get(position).getUnreadMessageCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_news_item,
					null);
			holder = new Holder();
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.user_content);
			holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.user_type);
			holder.tv_date = (TextView) convertView.findViewById(R.id.user_date);
			holder.img = (MyCircleImageView) convertView
					.findViewById(R.id.msg_head);
			holder.unread = (ImageView) convertView
					.findViewById(R.id.img_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (chat != null) {
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(mContext, chat);

			// When there are unread messages, the indicator shows and the preview is prefixed with
			// the count; for example, 3 unread gives [3条] before the text.
			if (count > 0) {
				holder.unread.setVisibility(View.VISIBLE);
				holder.tv_content.setText("[" + count + "条]" + spannableString);
			} else {
				holder.unread.setVisibility(View.GONE);
				holder.tv_content.setText(spannableString);
			}
		}
		holder.tv_name.setText(name);
		holder.tv_type.setText("(" + descrp + ")");
		holder.tv_date.setText(date);
		// The URL-plus-time tag is also passed to loadBitmaps as the load key, the same scheme the
		// month thumbnails use.
		long time=System.currentTimeMillis();
		holder.img.setTag(imageUrl+"/"+time);
		caller.loadBitmaps(holder.img, imageUrl, mCustomListView,imageUrl+"/"+time,"0","0");
		// only doctors and case managers have a clickable avatar
		if(descrp.equals("医生")||descrp.equals("个管师")){
			// The listener captures position and reads the conversation only when clicked, so it
			// uses whatever entry sits at that index at click time.
			holder.img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					listener.onHeadClick(lists.get(position).getTargetId());
				}
				
			});
		} else {
			// A reused view may still hold the listener set for an earlier row.
			holder.img.setOnClickListener(null);
			holder.img.setClickable(false);
		}
		return convertView;
	}

	class Holder {
		TextView tv_name, tv_content, tv_type, tv_date;
		MyCircleImageView img;
		ImageView unread;
	}

	public interface ConversationListener {
		public void onHeadClick(String targetId);

	}
}
