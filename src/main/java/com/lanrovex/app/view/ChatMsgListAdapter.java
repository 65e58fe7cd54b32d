/*
 * Adapts an ArrayList of RongIMClient messages to a ListView, showing them in reverse of the
 * list's order and picking a left or right row layout by message direction. getView binds text,
 * image, voice or rich content into a recycled ViewHolder. For incoming messages it fills the
 * sender's name, level and avatar from the shared InWatchApp.info map, and for outgoing ones from
 * the "user" SharedPreferences; images and avatars are loaded through an HttpCaller. As the send
 * callback, it finds rows again by the view tags that getView set: the progress TextView by
 * message id, and the failure icon by id plus "fail". Those view changes are posted through a
 * Handler, and clicks are forwarded to the chatMessageListener passed to the constructor.
 */
package com.lanrovex.app.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovex.app.R;
import com.lanrovex.app.InWatchApp;
import com.lanrovex.app.RongCloudEvent;
import com.lanrovex.app.network.HttpCaller;
import com.lanrovex.app.utils.FaceConversionUtil;
import com.lanrovex.app.utils.UserIMInfo;
import com.lanrovex.app.utils.Utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConversationType;
import io.rong.imlib.RongIMClient.Message;
import io.rong.imlib.RongIMClient.MessageContent;
import io.rong.imlib.RongIMClient.SendMessageCallback.ErrorCode;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

public class ChatMsgListAdapter extends BaseAdapter implements RongIMClient.SendMessageCallback {
	private Context mContext;
	/**
	 * The send callbacks search this ListView with findViewWithTag to reach rows after they were
	 * bound.
	 */
	private ListView list;
	private ArrayList<Message> coll;
	private LayoutInflater mInflater;
	/**
	 * Chooses whose details an incoming row shows and which of the current user's names an
	 * outgoing row shows.
	 */
	private RongIMClient.ConversationType type;
	public chatMessageListener voiceListener;
	/**
	 * Current user's profile strings are read once in the constructor from the "user" preferences,
	 * each defaulting to an empty string; only outgoing rows use them.
	 */
	private String myHeadImage;
	private String myUserHeard;
	private String myUserName;
	private String myRealName;
	/**
	 * Created in the constructor; getView loads avatars and pictures through it, and onPause and
	 * onDestroy forward to it.
	 */
	public HttpCaller caller=null;

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public ArrayList<Message> getColl() {
		return coll;
	}

	public void setColl(ArrayList<Message> coll) {
		this.coll = coll;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps a list position to the reversed backing index the same way getItem, getItemId and
		// getView do, so row type and content come from the same message. With 5 messages,
		// position 0 reads index 4 and position 4 reads index 0.
		Message entity = coll.get(getCount() - 1 - position % getCount());
		return entity.getMessageDirection().equals(RongIMClient.MessageDirection.RECEIVE) ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types matching IMsgViewType's values 0 and 1, so the ListView only hands getView a
		// convertView that was inflated for the same direction.
		return 2;  
	}
	
	public ChatMsgListAdapter(Context context, ArrayList<Message> coll, ListView list, ConversationType type, chatMessageListener voiceListener){
		this.coll=coll;
		mContext=context;
		this.list=list;
		this.type=type;
		// With a null context or list the constructor stops here, leaving caller, mInflater,
		// voiceListener and the profile strings unset.
		if(context==null || coll==null){
			return;
		}
		caller=new HttpCaller(context);
		mInflater=LayoutInflater.from(context);
		this.voiceListener=voiceListener;
		SharedPreferences sp=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		myHeadImage=sp.getString("avatar", "");
		myUserHeard=sp.getString("user_heard", "");
		myUserName=sp.getString("nick_name", "");
		myRealName=sp.getString("real_name", "");
	}

	@Override
	public int getCount() {
		// A null backing list counts as empty.
		return coll==null?0:coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll==null?null:coll.get(getCount() - 1 - position % getCount());
	}

	@Override
	public long getItemId(int position) {
		// The id is the reversed backing index, not the message id.
		return (getCount() - 1 - position % getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// One timestamp per bind; it is appended to every load key built below, so each bind gives
		// a view a tag that differs from the one it had on an earlier bind.
		long time=System.currentTimeMillis();
		final Message entity = coll.get(getCount() - 1 - position % getCount());
		final boolean isComMsg = entity.getMessageDirection().equals(RongIMClient.MessageDirection.RECEIVE);
		final boolean isSendFail = entity.getSentStatus().equals(RongIMClient.SentStatus.FAILED);
		final String targetId=entity.getTargetId();
		final String sendId=entity.getSenderUserId();
		ViewHolder holder;
		// A row is inflated only when no recycled view is given: the left layout for received
		// messages and the right one for sent ones. The two view types keep recycled rows in the
		// matching layout.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null); //收到的消息
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null); //发出的消息
			}
			holder = new ViewHolder();
			holder.icon=(ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvUserLevel = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent); //文字内容
			holder.voiceContent=(ImageView) convertView.findViewById(R.id.voice_content); //语音内容
			holder.imageContent=(ImageView) convertView.findViewById(R.id.img_content); //图片内容
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress); //发送进度
			holder.failImage = (ImageView) convertView.findViewById(R.id.image_fail); //错误图片
			holder.llVoiceView = (LinearLayout) convertView.findViewById(R.id.voice_ll); //声音布局
			holder.tvVoiceTimes = (TextView) convertView.findViewById(R.id.voice_times); //语音时间
			holder.llRichView = (LinearLayout) convertView.findViewById(R.id.rich_ll); //图文布局
			holder.richImage = (ImageView) convertView.findViewById(R.id.rich_img); //图文图片
			holder.richContent = (TextView) convertView.findViewById(R.id.rich_content); //图文内容
			holder.isComMsg = isComMsg;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each content branch shows its own view and hides the other three, since a recycled row
		// may still show a previous message's kind. Content of any other class matches no branch
		// and leaves those views as they were.
		MessageContent messageContent = entity.getContent();
		if (messageContent instanceof TextMessage) { //文字
			TextMessage textMessage = (TextMessage) messageContent;
			holder.imageContent.setVisibility(View.GONE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.llRichView.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.VISIBLE);
			 if (holder.failImage != null) {
				 // Tagged with the message id plus "fail" so onError and onSuccess can find this
				 // icon later.
				 holder.failImage.setTag(entity.getMessageId() + "fail");
			 }
			 if (textMessage.getContent() != null) {
				 // The text is passed through FaceConversionUtil.getExpressionString and shown as
				 // the returned SpannableString.
				 SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, textMessage.getContent());
				 holder.tvContent.setText(spannableString);
			 }
			
		}else if (messageContent instanceof ImageMessage) { //图片
			final ImageMessage imageMessage = (ImageMessage) messageContent;
			holder.imageContent.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.llRichView.setVisibility(View.GONE);
			if (holder.tvProgress != null) {
				// This Integer message-id tag is what the send callbacks search for;
				// findViewWithTag compares tags with equals, so they must look it up with the same
				// int id.
				holder.tvProgress.setTag(entity.getMessageId());
			}
			 if (holder.failImage != null) {
				 holder.failImage.setTag(entity.getMessageId() + "fail");
			 }
			if (imageMessage != null && imageMessage.getRemoteUri() != null) {
				try{
	                BitmapFactory.Options o2 = new BitmapFactory.Options();
	                o2.inJustDecodeBounds=true;
	                // Reads the cached bitmap for the remote URI; if any step here throws, the
	                // catch prints the error and the loadBitmaps call below still runs.
	                Bitmap bmp=caller.getBitmapFromDiskCache(imageMessage.getRemoteUri().toString());
	                int width=bmp.getWidth();
	                int height=bmp.getHeight();
	                //缩放
	                int newWidth=0;
	                int newHeight=0;
	                // Wide images scale to the maxWidth dimension and others to minWidth, with
	                // height following the aspect ratio by integer division. For 400x200 and a
	                // maxWidth of 300 px, newHeight is 200*300/400 = 150 and both scale factors
	                // are 0.75; a square image becomes minWidth on each side.
	                if (width>height) {
	                	newWidth=mContext.getResources().getDimensionPixelSize(R.dimen.maxWidth);
	                	newHeight=height*newWidth/width;
					}else if (width<height) {
						newWidth=mContext.getResources().getDimensionPixelSize(R.dimen.minWidth);
	                	newHeight=height*newWidth/width;
					}else if (width==height) {
						newWidth=mContext.getResources().getDimensionPixelSize(R.dimen.minWidth);
						newHeight=newWidth;
					}
	                float scalewidth=(float) newWidth/width;
	                float scaleheight=(float) newHeight/height;
	                Matrix matrix=new Matrix();
	                matrix.postScale(scalewidth, scaleheight);
	                Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	                bmp.recycle();
	                holder.imageContent.setImageBitmap(newbm);
				}catch(Exception ex){ 
					ex.printStackTrace();
				}
				// The same uri/time string is set as the tag and passed to loadBitmaps as its key,
				// so the two stay matched for this bind.
				holder.imageContent.setTag(imageMessage.getRemoteUri().toString()+"/"+time);
				caller.loadBitmaps(holder.imageContent, imageMessage.getRemoteUri().toString(), list, imageMessage.getRemoteUri().toString()+"/"+time, "0","0");
				holder.imageContent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A click passes the remote URI string to the listener's displayImage.
						voiceListener.displayImage(imageMessage.getRemoteUri().toString());
					}
				});
				holder.imageContent.setOnLongClickListener(new OnLongClickListener() {					
					@Override
					public boolean onLongClick(View arg0) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
		}else if (messageContent instanceof VoiceMessage) { //语音
			final VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			holder.llVoiceView.setVisibility(View.VISIBLE);
			holder.imageContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			holder.llRichView.setVisibility(View.GONE);
			 if (holder.failImage != null) {
				 holder.failImage.setTag(entity.getMessageId() + "fail");
			 }
			if (voiceMessage != null && voiceMessage.getUri() != null) {
				// The duration is shown followed by two apostrophes, so 5 becomes 5''.
				holder.tvVoiceTimes.setText(String.valueOf(voiceMessage.getDuration())+"''");
				if (isComMsg) {
					holder.voiceContent.setBackgroundResource(R.drawable.audio3_l);
				}else {
					holder.voiceContent.setBackgroundResource(R.drawable.audio3_r);
				}
				// Captured so the click hands playVoice this row's icon together with the message
				// URI and direction.
				final ImageView clickView = holder.voiceContent;
				holder.llVoiceView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						voiceListener.playVoice(voiceMessage.getUri(), clickView, isComMsg);
					}
				});
				holder.llVoiceView.setOnLongClickListener(new OnLongClickListener() {					
					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
			}
		}else if (messageContent instanceof RichContentMessage) { //图文
			final RichContentMessage richContentMessage=(RichContentMessage) messageContent;
			holder.llRichView.setVisibility(View.VISIBLE);
			holder.llVoiceView.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			if (richContentMessage != null) {
				holder.richContent.setText(richContentMessage.getContent());
				// The text is set in every case, but the picture is loaded only when a URL is
				// present.
				if (richContentMessage.getUrl() != null) {
					holder.richImage.setTag(richContentMessage.getUrl().toString()+"/"+time);
					caller.loadBitmaps(holder.richImage, richContentMessage.getUrl().toString(), list, richContentMessage.getUrl().toString()+"/"+time, "0","0");
				}
				holder.llRichView.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						// A click does nothing when the message has no extra; otherwise the extra
						// goes to displayRichView.
						if (richContentMessage.getExtra()!=null) {
							voiceListener.displayRichView(richContentMessage.getExtra());
						}
					}
				});
				holder.llRichView.setOnLongClickListener(new OnLongClickListener() {					
					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
			}
		}
		// Incoming rows show the other party: in PRIVATE chats the target id's real name, and in
		// GROUP chats the sender id's nick name. A missing entry in InWatchApp.info leaves the
		// name and icon empty and hides the level.
		if (isComMsg) {
			if (type==ConversationType.PRIVATE) {
				UserIMInfo inf=InWatchApp.info.get(targetId);
				String userLevel="";
				String userName="";
				String userIcon="";
				if (inf!=null) {
					userLevel=inf.getHeard();
					userName=inf.getRealname();
					userIcon=inf.getIcon();
				}
				if (userLevel==null || userLevel.equals("")) {
					holder.tvUserLevel.setVisibility(View.GONE);
				}else {
					holder.tvUserLevel.setText(userLevel);
					holder.tvUserLevel.setVisibility(View.VISIBLE);
				}
				holder.tvUserName.setText(userName);
				//显示头像
				holder.icon.setTag(userIcon+"/"+time);
				caller.loadBitmaps(holder.icon, userIcon, list, userIcon+"/"+time,"0","0");
			}else if (type==ConversationType.GROUP) {
				// Asks RongCloudEvent for the sender's info before the shared map is read.
				RongCloudEvent.getInstance().getUserInfo(sendId);
				UserIMInfo inf=InWatchApp.info.get(sendId);
				String userLevel="";
				String userName="";
				String userIcon="";
				if (inf!=null) {
					userLevel=inf.getHeard();
					userName=inf.getNickname();
					userIcon=inf.getIcon();
				}
				if (userLevel==null || userLevel.equals("")) {
					holder.tvUserLevel.setVisibility(View.GONE);
				}else {
					holder.tvUserLevel.setText(userLevel);
					holder.tvUserLevel.setVisibility(View.VISIBLE);
				}
				holder.tvUserName.setText(userName);
				//显示头像
				holder.icon.setTag(userIcon+"/"+time);
				caller.loadBitmaps(holder.icon, userIcon, list, userIcon+"/"+time,"0","0");
			}
		}else {
			// Outgoing rows show the current user from preferences: the nick name in group chats
			// and the real name otherwise.
			if (type==ConversationType.GROUP) {
				holder.tvUserName.setText(myUserName);
			}else {
				holder.tvUserName.setText(myRealName);
			}			
			// An empty stored level hides the level view.
			if (myUserHeard.equals("")) {
				holder.tvUserLevel.setVisibility(View.GONE);
			}else {
				holder.tvUserLevel.setText(myUserHeard);
			}			
			holder.icon.setTag(myHeadImage+"/"+time);
			caller.loadBitmaps(holder.icon, myHeadImage, list, myHeadImage+"/"+time,"0","0");
		}
		// The icon reflects the sent status stored at bind time; onError and onSuccess change it
		// later by its tag.
		if (isSendFail && holder.failImage != null) { //发送失败
			holder.failImage.setVisibility(View.VISIBLE);
		} else {
			holder.failImage.setVisibility(View.GONE);
		}
		holder.tvSendTime.setText(Utils.getFormatTimeWithYear(entity.getSentTime()));
		return convertView;
	}
	
	/**
	 * Caches one row's child views; it is stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder { 
		public boolean isComMsg = true;
		public ImageView icon; //头像
		public TextView tvSendTime; //时间信息
		public TextView tvContent; //文本内容
		/**
		 * getView checks this for null before tagging it.
		 */
		public TextView tvProgress;
		public TextView tvUserName; //用户名称
		public TextView tvUserLevel; //用户级别
		public ImageView failImage;
		public ImageView voiceContent; //语音内容
		public ImageView imageContent; //图片内容
		public LinearLayout llRichView; //图文布局
		public LinearLayout llVoiceView; //语音布局
		public TextView tvVoiceTimes; //语音时间
		public ImageView richImage;
		public TextView richContent;
	}
	/**
	 * Tied to the Looper of the thread that builds the adapter; the send callbacks post their view
	 * changes through it.
	 */
	private Handler handle=new Handler();
	@Override
	public void onProgress(final int id, final int progress) {
		TextView tv=null;
		int mid=-1;
		if (mid!=id) {
			if (list!=null) {
				mid=id;
				try{
					tv=(TextView) list.findViewWithTag(mid);
				}catch(Exception ex){
					
				}				
			}
		}
		final TextView v=tv;
		if (v==null) {
			return;
		}
		handle.post(new Runnable() {
			
			@Override
			public void run() {
				v.setText(String.valueOf(progress));
			}
		});
	}
	
	@Override
	public void onError(final int id, ErrorCode errorCode) {
		TextView tv=null;
		if (list!=null) {
			try{
				tv=(TextView) list.findViewWithTag(id);
			}catch(Exception ex){
				
			}			
		}
		final TextView v=tv;
		if (v!=null) {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					v.setText("");
				}
			});
		}
		 handle.postDelayed(new Runnable() {
				 
		 @Override
		         public void run() {
		             try {
		                 ImageView fail = (ImageView) list.findViewWithTag(id + "fail");
		                 if (fail != null) {
		                     fail.setVisibility(View.VISIBLE);
		                 }
		             } catch (Exception e) {
		             }
		         }
		     }, 1500);
	}
	
	@Override
	public void onSuccess(final int id) {
		TextView tv=null;
		if (list!=null) {
			try{
				tv=(TextView) list.findViewWithTag(id);
			}catch(Exception ex){
				
			}
		}
		final TextView v=tv;
		if (v!=null) {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					v.setText("");
				}
			});
		}
		 handle.postDelayed(new Runnable() {
				 
		 @Override
		         public void run() {
		             try {
		                 ImageView fail = (ImageView) list.findViewWithTag(id + "fail");
		                 if (fail != null) {
		                     fail.setVisibility(View.GONE);
		                 }
		             } catch (Exception e) {
		             }
		         }
		     }, 1500);
	}
	/**
	 * Values returned by getItemViewType: 0 for received and 1 for sent.
	 */
	public interface IMsgViewType {
		public static final int IMVT_COM_MSG = 0;
		public static final int IMVT_TO_MSG = 1;
	}
	
	/**
	 * getView's click handlers call this with a rich message's extra, an image URI, or a voice URI
	 * plus its icon and direction.
	 */
	public interface chatMessageListener{
		void displayRichView(String url);
		void displayImage(String url);
		void playVoice(Uri uri, ImageView view, boolean direction);
	}
	
	public interface OnTextViewClickListener{
		void clickTextView();
		void setStyle(TextPaint paint);
	}
	/**
	 * Rounds the initial size up to a power of two when it is at most 8, and otherwise up to a
	 * multiple of 8. An initial 3 gives 4, 8 stays 8, and 10 gives (10+7)/8*8 = 16.
	 */
	public int computeSampleSize(BitmapFactory.Options options,
        int minSideLength, int maxNumOfPixels) {
    int initialSize = computeInitialSampleSize(options, minSideLength,
            maxNumOfPixels);

    int roundedSize;
    if (initialSize <= 8) {
        roundedSize = 1;
        while (roundedSize < initialSize) {
            roundedSize <<= 1;
        }
    } else {
        roundedSize = (initialSize + 7) / 8 * 8;
    }

    return roundedSize;
}

	/**
	 * Works from options.outWidth and outHeight, and -1 for either limit means no limit.
	 * lowerBound is the smallest factor keeping w*h/factor² at most maxNumOfPixels; upperBound is
	 * the largest keeping both sides at least minSideLength. For 2000x1000 and 500000 pixels,
	 * lowerBound is ceil(sqrt(4)) = 2, and with no side limit 2 is returned.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
        int minSideLength, int maxNumOfPixels) {
    double w = options.outWidth;
    double h = options.outHeight;

    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
            * h / maxNumOfPixels));
    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
            Math.floor(w / minSideLength), Math.floor(h / minSideLength));

    if (upperBound < lowerBound) {
        // return the larger one when there is no overlapping zone.
        return lowerBound;
    }

    // With no limits the factor is 1, with only a pixel limit it is lowerBound, and with a side
    // limit it is upperBound, which the check above keeps from falling below lowerBound.
    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
        return 1;
    } else if (minSideLength == -1) {
        return lowerBound;
    } else {
        return upperBound;
    }
}

	/**
	 * Passes the pause on to the HttpCaller's fluchCache.
	 */
	public void onPause() {
    	caller.fluchCache();
	}
	
	/**
	 * Passes destruction on to the HttpCaller's cancelAllTasks.
	 */
	public void onDestroy() {
    	caller.cancelAllTasks();
	}
}
