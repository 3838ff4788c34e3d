/*
 * Binds a chat conversation's message list to a ListView, one inflated row per message, for both
 * single and group chats. getView asks getItemType to classify each message by sender side and
 * extension type, inflates the matching left or right layout, and passes it to an init method that
 * fills text, picture, voice or file content and wires taps to preview, play, open or download.
 * getView then fills the parts every row shares: the avatar, the sender name, the time header and
 * an avatar tap that opens a member profile. Failed own sends get a resend button that goes back
 * through the owning ChatActivity. Picture and file downloads pass through
 * checkNetWorkBeforeDownLoad before reaching the shared thread pool.
 */
package com.eltelix.edu.parent.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.download.FileUtils;
import com.eltelix.edu.parent.im.AddFriendsActivity;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.im.PhotoPreviewActivity;
import com.eltelix.edu.parent.im.face.FaceConversionUtil;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.DownloadFileRunnable;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.ui.CircularImageView;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.FileBean;
import com.eltelix.edu.parent.model.GroupMemberBean;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.util.AudioEngineer;
import com.eltelix.edu.parent.util.DateFormatUtil;
import com.eltelix.edu.parent.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

/**
 * Keeps the caller's list itself rather than a copy, so changes the caller makes to that list show
 * up once the adapter is told the data changed.
 */
@SuppressLint("NewApi")
public class ChatMsgAdapter extends BaseAdapter {
	
	private static final String TAG = "SingleChatMsgAdapter";

	/**
	 * Typed as ChatActivity because the resend listener calls its sendCzingMessageBean. It also
	 * serves as the Context for inflation, resources, toasts and every activity started from a
	 * row.
	 */
	private ChatActivity context;//必须是ChatActivity

	private List<CzingMessageBean> data;

	private LayoutInflater lInflater;

	/**
	 * Row kind count reported by getViewTypeCount; it matches the ten IMsgViewType constants, 0
	 * through 9.
	 */
	private final static int ITEMCOUNT = 10;
	
	/**
	 * Shared by every avatar load: the image is stretched to fill the view exactly and is cached
	 * in memory.
	 */
	private DisplayImageOptions options = 
			new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
		.build();
	
	private ImageLoadingListener listener;
	

	/**
	 * True for a one-to-one chat, false for a group chat. It decides the avatar and name lookups,
	 * whether the name line shows, what the avatar tap passes on, and which message type a resend
	 * uses.
	 */
	private boolean iSingle = true;
	
	/**
	 * The signed-in user. Its account builds the avatar URL for own messages and identifies the
	 * member when an own avatar is tapped.
	 */
	private UserBean userBean;

	/**
	 * Peer id in a single chat, used to look up that member's stored avatar for received rows.
	 */
	private String toXid;

	/**
	 * Derived inside getView from a received group message's sender. Because it is a field, it
	 * keeps the last value found, and a later row whose sender yields no new id reuses it.
	 */
	private String groupId;
	
	/**
	 * Per-row view references. getView creates a fresh one on every call, and each init method
	 * fills only the fields its layout has, so the remaining fields stay null.
	 */
	private final class ViewHolder {
		
		public CircularImageView ivHead;// 头像
		public TextView tvName;//昵称
		
		public TextView tvTime;// 消息时间
		public TextView tvText;// 文本消息
		public View rlPicPro;//图片进度布局
		public TextView tvPicProgress;//图片进度
		/**
		 * Found only for sent text rows; initTextHolder keeps it visible until the message reports
		 * success.
		 */
		public ProgressBar msgProgress;
		public ImageView ivPic;// 消息图片
		public ImageView ivFileIcon;// 文件消息图标
		public TextView tvFileName;// 文件名称
		public TextView tvFileSize;// 文件大小
		public TextView tvFileStatus;// 文件操作状态
		
		/**
		 * Voice length label, filled by initVoiceHolder.
		 */
		public TextView tvSecond;
		
		public View rlContent;// 内容RelativeLayout
		public ProgressBar proFileProgress;//文件进度条
		/**
		 * Looked up only when an own message has the error type, so for other rows it stays null.
		 */
		public ImageView ivResend;// 消息重发
	}
	
	/**
	 * groupId is not set here; getView derives it later from received group messages.
	 */
	public ChatMsgAdapter(ChatActivity context, List<CzingMessageBean> list, boolean iSingle,UserBean userBean,String toXid){
		this.context = context;
		data = list;
		this.iSingle = iSingle;
		this.lInflater = LayoutInflater.from(context);
		this.userBean = userBean;
		this.toXid = toXid;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the id of a row changes when messages are inserted
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Reports a single view kind for every row. getView does not reuse convertView and picks
		// its layout from getItemType on each call instead.
		return 0;
	}

	/**
	 * Maps a message to an IMsgViewType constant. Own messages get 0 to 4 and received ones get 5
	 * to 9, following extension types 0 text, 1 picture, 2 file, 3 voice and 4 video. For example,
	 * a received message with extType 3 gives IMVT_COM_VOICE_MSG, which is 8. An extType outside 0
	 * to 4 leaves type at its starting value 0, so such a message is drawn as sent text even when
	 * it was received.
	 */
	public int getItemType(int position){
		int type = 0;
		CzingMessageBean msg = data.get(position);
		if (msg.isMySend()) {// 自己发送的
			if (msg.getExtType() == 0) {
				type = IMsgViewType.IMVT_TO_TEXT_MSG;
			} else if (msg.getExtType() == 1) {
				type = IMsgViewType.IMVT_TO_IMG_MSG;
			} else if (msg.getExtType() == 2) {
				type = IMsgViewType.IMVT_TO_FILE_MSG;
			} else if (msg.getExtType() == 3) {
				type = IMsgViewType.IMVT_TO_VOICE_MSG;
			} else if (msg.getExtType() == 4) {
				type = IMsgViewType.IMVT_TO_VIDEO_MSG;
			}
		} else {// 别人发送给我的
			if (msg.getExtType() == 0) {
				type = IMsgViewType.IMVT_COM_TEXT_MSG;
			} else if (msg.getExtType() == 1) {
				type = IMsgViewType.IMVT_COM_IMG_MSG;
			} else if (msg.getExtType() == 2) {
				type = IMsgViewType.IMVT_COM_FILE_MSG;
			} else if (msg.getExtType() == 3) {
				type = IMsgViewType.IMVT_COM_VOICE_MSG;
			} else if (msg.getExtType() == 4) {
				type = IMsgViewType.IMVT_COM_VIDEO_MSG;
			}
		}
		
		// Each listed constant maps to itself; the default turns any other value into sent text.
		switch (type) {
		case IMsgViewType.IMVT_TO_TEXT_MSG:
			type = IMsgViewType.IMVT_TO_TEXT_MSG;
			break;
		case IMsgViewType.IMVT_TO_IMG_MSG:
			type = IMsgViewType.IMVT_TO_IMG_MSG;
			break;
		case IMsgViewType.IMVT_TO_FILE_MSG:
			type = IMsgViewType.IMVT_TO_FILE_MSG;
			break;
		case IMsgViewType.IMVT_TO_VOICE_MSG:
			type = IMsgViewType.IMVT_TO_VOICE_MSG;
			break;
		case IMsgViewType.IMVT_TO_VIDEO_MSG:
			type = IMsgViewType.IMVT_TO_VIDEO_MSG;
			break;		
		case IMsgViewType.IMVT_COM_TEXT_MSG:
			type = IMsgViewType.IMVT_COM_TEXT_MSG;
			break;
		case IMsgViewType.IMVT_COM_IMG_MSG:
			type = IMsgViewType.IMVT_COM_IMG_MSG;
			break;		
		case IMsgViewType.IMVT_COM_FILE_MSG:
			type = IMsgViewType.IMVT_COM_FILE_MSG;
			break;
		case IMsgViewType.IMVT_COM_VOICE_MSG:
			type = IMsgViewType.IMVT_COM_VOICE_MSG;
			break;
		case IMsgViewType.IMVT_COM_VIDEO_MSG:
			type = IMsgViewType.IMVT_COM_VIDEO_MSG;
			break;
		default://未知的，以文本格式显示吧
			type = IMsgViewType.IMVT_TO_TEXT_MSG;
			break;
		}
		
		return type;
	}


	public int getViewTypeCount() {
		return ITEMCOUNT;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Because no row is enabled, the list neither selects nor clicks whole rows. Taps reach
		// only the listeners set on child views such as the avatar, picture, voice or file
		// content.
		return false;
	}
	 
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CzingMessageBean msg = data.get(position);

		View rv = null;
		// A new holder is made on every call and is not stored on the row; the row's tag holds the
		// message id instead.
		final ViewHolder holder = new ViewHolder();
		// The chosen kind selects both the layout and the init method; text rows on either side
		// share initTextHolder.
		int itemType = getItemType(position);
		Log.v(TAG,"======================itemType:"+itemType);
		//初始化View并给相应的控件设置数值
		
		switch (itemType) {
		case IMsgViewType.IMVT_TO_TEXT_MSG://发送到文本消息
			rv = lInflater.inflate(R.layout.chat_item_right_text, null);
			holder.msgProgress = (ProgressBar)rv.findViewById(R.id.text_progressbar);
			initTextHolder(holder, rv,msg);
			break;
		case IMsgViewType.IMVT_TO_IMG_MSG://发送到图片消息
			rv = lInflater.inflate(R.layout.chat_item_right_pic, null);
			initPicHolder(holder,rv,msg);
			break;
		case IMsgViewType.IMVT_TO_FILE_MSG://发送到文件消息
			rv = lInflater.inflate(R.layout.chat_item_right_file, null);
			initFileHolder(holder,rv,msg);
			break;	
		case IMsgViewType.IMVT_TO_VOICE_MSG://发送到语音消息
			rv = lInflater.inflate(R.layout.chat_item_right_voice, null);
			initVoiceHolder(holder,rv,msg,false);
			break;
		case IMsgViewType.IMVT_TO_VIDEO_MSG://发送到视频消息
			// Video rows are inflated but their content is not filled, and they get no resend
			// handling.
			rv = lInflater.inflate(R.layout.chat_item_right_video, null);
			break;		
		case IMsgViewType.IMVT_COM_TEXT_MSG://收到文本消息
			rv = lInflater.inflate(R.layout.chat_item_left_text, null);
			initTextHolder(holder,rv,msg);
			break;
		case IMsgViewType.IMVT_COM_IMG_MSG://收到图片消息
			rv = lInflater.inflate(R.layout.chat_item_left_pic, null);
			initPicHolder(holder,rv,msg);
			break;
		case IMsgViewType.IMVT_COM_FILE_MSG://收到文件消息
			rv = lInflater.inflate(R.layout.chat_item_left_file, null);
			initFileHolder(holder,rv,msg);
			break;
		case IMsgViewType.IMVT_COM_VOICE_MSG://收到语音消息
			rv = lInflater.inflate(R.layout.chat_item_left_voice, null);
			initVoiceHolder(holder,rv,msg,true);
			break;
		case IMsgViewType.IMVT_COM_VIDEO_MSG://收到视频消息
			rv = lInflater.inflate(R.layout.chat_item_left_video, null);
			break;			
		default://未知的，以文本格式显示吧
			rv = lInflater.inflate(R.layout.chat_item_right_text, null);
			initTextHolder(holder,rv,msg);
			break;
		}
		
		//初始化View控件
		holder.tvTime = (TextView) rv.findViewById(R.id.chat_item_time_tv);
		// The time, avatar and name views are used below without null checks, so every row layout
		// must provide all three.
		holder.ivHead = (CircularImageView) rv.findViewById(R.id.chat_item_head_iv);
		holder.tvName = (TextView)rv.findViewById(R.id.chat_item_name_tv);
		//设置数值
		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the profile screen. In a single chat, an own avatar passes a MemberBean
				// holding only the own account, with isAddFriend false. A peer's avatar looks the
				// sender up by its from id, with isAddFriend true. In a group chat the member is
				// found by account, using either the own account or the message resource. It is
				// then copied into a MemberBean whose xid is account@XMPP_DOMAIN. When no member
				// is found, the screen is not started and a toast asks the user to retry.
				Intent intent = new Intent(context, AddFriendsActivity.class);
				MemberBean memberBean = null;
				if(iSingle){//单聊
					String id = null;
					if (msg.isMySend()) {
						id = userBean.getAccount();
						intent.putExtra("isAddFriend", false);
						memberBean = new MemberBean();
						memberBean.setAccount(userBean.getAccount());
						
					} else {
						id = msg.getFrom();
						intent.putExtra("isAddFriend", true);
						memberBean = CzingDBDAO.queryMemberById(id);
					}
					
					Log.i(TAG,"id="+id+",memberBean="+memberBean);
					
					if(memberBean!=null){
						intent.putExtra("MEMBERBEAN", memberBean);
					}
				}else{//群聊
					intent.putExtra("isGroupChat", true);
					String resource = null;
					if (msg.isMySend()) {
						resource = userBean.getAccount();
						intent.putExtra("isAddFriend", false);
					} else {
						resource = msg.getResouce();
						intent.putExtra("isAddFriend", true);
					}
					
					// Looked up by account alone, while the avatar lookup further down also
					// narrows by groupId.
					GroupMemberBean gmemberBean = CzingDBDAO.getGroupMemeberByAccount(resource);
					if(gmemberBean!=null){
						memberBean = new MemberBean();
						
						memberBean.setAccount(gmemberBean.getAccount());
						memberBean.setuName(gmemberBean.getNickName());
						memberBean.setgNickName(gmemberBean.getgNickName());
						memberBean.setXid(gmemberBean.getAccount()+"@"+EduURLConstant.XMPP_DOMAIN);
					}
					
					if(memberBean!=null){
						intent.putExtra("MEMBERBEAN", memberBean);
					}
					
				}
				
				if(memberBean!=null){
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "查询详细信息失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Own avatars in either chat load from AVATAR_IMG_URL plus the account and "&show=1". A
		// peer in a single chat uses the stored avatar of toXid, and nothing is loaded when that
		// member is missing or its avatar is empty.
		if(iSingle){
			if(msg.isMySend() == true){
				String avatarUrl = EduURLConstant.AVATAR_IMG_URL
						+ userBean.getAccount() + "&show=1";
				BitmapUtils.displayImage2Circle(holder.ivHead,
						avatarUrl, listener, options);
			}else{
				MemberBean memberBean = CzingDBDAO.queryMemberById(toXid);
				if(memberBean!=null){
					if(memberBean.getAvatar()!=null&&!memberBean.getAvatar().equals("")){
						BitmapUtils.displayImage2Circle(holder.ivHead, memberBean.getAvatar(), listener, options);
					}
				}
				
			}
			
		}else{
			if(msg.isMySend() == true){
				String avatarUrl = EduURLConstant.AVATAR_IMG_URL
						+ userBean.getAccount() + "&show=1";
				BitmapUtils.displayImage2Circle(holder.ivHead,
						avatarUrl, listener, options);
			} else {
				String fromId = msg.getFrom();
				Log.i(TAG, "fromId="+fromId);
				// The first three characters of the sender's local part are dropped. For example,
				// a local part "abc42" gives groupId "42". A local part of three characters or
				// fewer, or a null from id, leaves groupId unchanged.
				if(fromId!=null&&XmppStringUtils.parseLocalpart(fromId).length()>3){
					groupId = XmppStringUtils.parseLocalpart(fromId).substring(3);
					Log.i(TAG, "groupId="+groupId);
				}
				
				GroupMemberBean memberBean = null;
				if(groupId!=null){
					String account = msg.getResouce();
					Log.i(TAG, "account="+msg.getResouce());
					memberBean = CzingDBDAO.getGroupMemeberByAccountAndGroupId(account, groupId);
					Log.i(TAG, "memberBean="+memberBean);
				}
				
				
				// The name prefers the group nickname and falls back to the member's nickname. The
				// avatar loads only when the small avatar URL is non-empty.
				if(memberBean!=null){
					if(memberBean.getAvatarSmall()!=null && !memberBean.getAvatarSmall().equals(""))	{
						BitmapUtils.displayImage2Circle(holder.ivHead, memberBean.getAvatarSmall(), listener, options);
					}
					
					String gNickName = memberBean.getgNickName();
					Log.i(TAG, "gNickName="+gNickName);
					if(!StringUtils.isEmptyAddNull(gNickName)){
						holder.tvName.setText(gNickName);
					}else{
						holder.tvName.setText(memberBean.getNickName());
					}
					
				}
			}
		}
		
		// The row is tagged with its message id; picture, voice and file rows also tag their
		// content layout with the same id.
		rv.setTag(msg.getMessageId());
		
		if(position > 0){
			CzingMessageBean preMsg = data.get(position - 1);
			
			// The time header shows when the gap from the previous message is at least 3 minutes by
			// DateFormatUtil.getMinute. For example, 10:58 then 11:01 shows it, and 10:58 then 11:00 hides it.
			int durnMin = DateFormatUtil.getMinute(msg.getReceiveTime()) - DateFormatUtil.getMinute(preMsg.getReceiveTime());
			
			if(durnMin >= 3){//超过三分钟显示时间
				holder.tvTime.setText(DateFormatUtil.getDate(msg.getReceiveTime()));
			}else{
				holder.tvTime.setVisibility(View.GONE);
			}
			
		}else{
			holder.tvTime.setText(DateFormatUtil.getDate(msg.getReceiveTime()));
			//第一条消息还是需要显示时间
			
		}
		
		// The name line is hidden in single chats. In group chats, own messages show "我", and
		// received ones keep the name set above, or the layout's own text when no member was
		// found.
		if(iSingle){
			holder.tvName.setVisibility(View.GONE);
		}else{
			if(msg.isMySend() == true){
				holder.tvName.setText("我");
			}
			holder.tvName.setVisibility(View.VISIBLE);
		}
		
		
		
		
		return rv;
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so a caller that changes it must notify the
	 * adapter.
	 */
	public List<CzingMessageBean> getData(){
		return data;
	}
	
	
	/**
	 * Fills a text row. Web URLs in the message become tappable links in opaque green, and
	 * FaceConversionUtil turns emoticon codes into images sized by chat_emotion_size. For own
	 * messages the spinner stays visible until isSuccess is true, and reSendMsg then adds the
	 * resend button when sending failed.
	 */
	public void initTextHolder(ViewHolder holder,View convertView,CzingMessageBean msg){
		holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.chat_item_content_rl);
		holder.tvText = (TextView) convertView.findViewById(R.id.chat_item_text_tv);
		
		// The dimension resource is already in pixels, and the cast truncates any fraction.
		int chatEmotion = (int) context.getResources().getDimension(R.dimen.chat_emotion_size);
		holder.tvText.setLinkTextColor(0xFF00FF00);
		
		holder.tvText.setAutoLinkMask(Linkify.WEB_URLS);
		holder.tvText.setMovementMethod(LinkMovementMethod.getInstance()); //这句非常关键，不写的话点击不了
		
		SpannableStringBuilder style = new SpannableStringBuilder();
		
		String text  = msg.getMessage();
		
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, 
						text, chatEmotion,60);
		style.append(spannableString);
		
		if(msg.getExtension() != null){
			spannableString = new SpannableString("点我可打开");
		}
		holder.tvText.setText(style);
		
		if(holder.msgProgress!=null&&msg.isMySend()){
			if(msg.isSuccess()){
				holder.msgProgress.setVisibility(View.GONE);
			}else{
				holder.msgProgress.setVisibility(View.VISIBLE);
			}
		}
		reSendMsg(holder, convertView, msg);
	}

	/**
	 * Fills a picture row from the local file. A null path, a missing file, or a file
	 * BitmapFactory cannot decode each leave the default background in place. The progress overlay
	 * is hidden once the file status is 3 or -3; otherwise it shows getFileProgress as a bare
	 * number.
	 */
	public void initPicHolder(ViewHolder holder,View convertView,final CzingMessageBean msg){
		holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.chat_item_pic_iv);
		holder.rlPicPro = convertView.findViewById(R.id.chat_item_pic_pro_rl);
		holder.tvPicProgress = (TextView)convertView.findViewById(R.id.chat_item_pic_pro_tv);
		
		final FileBean fileBean = msg.getFileBean();
		
		holder.rlContent.setTag(msg.getMessageId());
		
		//需要判断文件是否存在
		if(fileBean.getLocalPath() != null){
			File file = new File(fileBean.getLocalPath());
			if(file.exists() == false){
				holder.ivPic.setBackgroundResource(R.drawable.url_image_default);     //默认背景
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(fileBean.getLocalPath());
				holder.ivPic.setImageBitmap(bitmap);
				if(bitmap == null){
					holder.ivPic.setBackgroundResource(R.drawable.url_image_default);    //默认背景

				}else{
					holder.ivPic.setImageBitmap(bitmap);
				}		
			}
			
		}else{
			holder.ivPic.setBackgroundResource(R.drawable.url_image_default);    //默认背景
		}
		
		
		
		if(fileBean.getFileStatus() == 3
				||fileBean.getFileStatus() == -3){
			holder.rlPicPro.setVisibility(View.GONE);
		}else{
			holder.tvPicProgress.setText(String.valueOf(fileBean.getFileProgress()));
			holder.rlPicPro.setVisibility(View.VISIBLE);
		}
		
		reSendMsg(holder, convertView, msg);
		
		//点击打开图片
		holder.ivPic.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A status of -1 starts a network-checked download. A status of 3 or -3 opens
				// PhotoPreviewActivity, and any other status ignores the tap.
				if(fileBean.getFileStatus() == -1){
					checkNetWorkBeforeDownLoad(msg);
				}else if(fileBean.getFileStatus() == 3
						||fileBean.getFileStatus() == -3){
					//点击预览图片
					Intent preIntent = new Intent(context,PhotoPreviewActivity.class);
					
					// The path is split at its last slash, so the local path must contain one. For
					// example, "/sdcard/chat/a.jpg" passes "/sdcard/chat" as the directory, while
					// the name comes from getFileName rather than from the path.
					int index = fileBean.getLocalPath().lastIndexOf("/");
					String path = fileBean.getLocalPath().substring(0, index);
					String name = fileBean.getFileName();
					
					preIntent.putExtra("PHOTO_PATH", path);                 //文件所在目录
					preIntent.putExtra("PHOTO_NAME", name);
					
					
					Log.i("onclick", path+","+name);
					context.startActivity(preIntent);
				}
			}
			
		});
	}
	
	/**
	 * Fills a voice row. The unread marker shows for unread messages, and the length label shows
	 * the seconds with a trailing double-quote mark, so 5 shows as 5". Tapping a status -1 message
	 * queues a download directly, without the network check that picture and file rows make.
	 * Tapping a finished message plays its local file. isLeft is true for received rows and picks
	 * the left-side animation.
	 */
	public void initVoiceHolder(ViewHolder holder,View convertView,final CzingMessageBean msg,final boolean isLeft){
		holder.rlContent = convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.chat_voice_iv);
		holder.tvText = (TextView) convertView.findViewById(R.id.chat_item_text_tv);
		holder.ivPic = (ImageView)convertView.findViewById(R.id.chat_void_unread_iv);
		holder.tvSecond = (TextView)convertView.findViewById(R.id.chat_message_second_tv);
		
		if(msg.isUnReaded()){
			holder.ivPic.setVisibility(View.VISIBLE);
		}
		
		final FileBean fileBean = msg.getFileBean();
	
		holder.rlContent.setTag(msg.getMessageId());
		
		holder.tvSecond.setText(fileBean.getSeconds()+"\"");
		
		holder.rlContent.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(fileBean.getFileStatus() == -1){
					//下载文件
					ThreadPoolManager.getInstance().addAsyncTask(new DownloadFileRunnable(msg,context));
				}else if(fileBean.getFileStatus() == 3
						||fileBean.getFileStatus() == -3){
					try {
						// Playing hides the unread marker in this row only; the message's unread
						// flag is not changed here.
						holder.ivPic.setVisibility(View.GONE);
						int animResId;
						if(isLeft){
							animResId = R.drawable.l_voice;
						}else{
							animResId = R.drawable.r_voice;
						}
						// The left or right animation drawable is chosen by side. It is stopped
						// when playback completes or when the player cannot be created.
						final AnimationDrawable ad = (AnimationDrawable) context.getResources().getDrawable(animResId);
						holder.ivFileIcon.setBackground(ad);
						//开启动画
						ad.start();
						MediaPlayer mediaPlayer = AudioEngineer.createAudioPlayer(new File(fileBean.getLocalPath()));
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								//停止动画
								ad.stop();
								// The player is released in this callback once playback ends.
								mp.release();
							}
						});
						mediaPlayer.start();
					} catch (IOException e) {
						e.printStackTrace();
						if(holder.ivFileIcon.getBackground() instanceof AnimationDrawable){
							((AnimationDrawable) holder.ivFileIcon.getBackground()).stop();
						}
						Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}
	
	/**
	 * Fills a file row with the name, the formatted size and a status label. Status 3 or -3 shows
	 * "已完成" and hides the bar; any other status shows "未完成" with the bar at getFileProgress. A tap
	 * opens a finished file through FileUtils.openFile when that returns an intent, or starts a
	 * network-checked download for status -1.
	 */
	public void initFileHolder(ViewHolder holder,View convertView,final CzingMessageBean msg){
		holder.rlContent = convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_icon_iv);
		holder.tvFileName = (TextView) convertView.findViewById(R.id.chat_item_file_name_tv);
		holder.tvFileSize = (TextView) convertView.findViewById(R.id.chat_item_file_size_tv);
		holder.tvFileStatus = (TextView)convertView.findViewById(R.id.chat_item_file_status_tv);
		holder.proFileProgress = (ProgressBar)convertView.findViewById(R.id.chat_item_file_progress);
		
		final FileBean fileBean = msg.getFileBean();
		
		holder.rlContent.setTag(msg.getMessageId());
		
		holder.tvFileName.setText(fileBean.getFileName());//显示文件名称
		
		//显示文件大小
		holder.tvFileSize.setText(formetFileSize(fileBean.getFileSize()));
		
		if(fileBean.getFileStatus() == 3
				||fileBean.getFileStatus() == -3){
			holder.tvFileStatus.setText("已完成");	
			holder.proFileProgress.setVisibility(View.GONE);
		}else{
			holder.tvFileStatus.setText("未完成");
			holder.proFileProgress.setProgress(fileBean.getFileProgress());
			holder.proFileProgress.setVisibility(View.VISIBLE);
		}
		
		reSendMsg(holder, convertView, msg);
		
		// Takes the text after the last dot, so "report.final.PDF" gives "PDF", which is matched
		// ignoring case later. A name without a dot yields the whole name as the suffix.
		String suffix = fileBean.getFileName().substring((fileBean.getFileName().lastIndexOf(".")+1));//获得后缀名字
		Log.v(TAG,"=======================suffix:"+suffix);
		setFileBackground(holder,suffix);
		
		holder.rlContent.setOnClickListener(new View.OnClickListener(){//点击打开或下载文件
			@Override
			public void onClick(View v) {
				Log.v(TAG,"=====================FileStatus:"+fileBean.toString());
				if(fileBean.getFileStatus() == 3
						|| fileBean.getFileStatus() == -3){
					Intent intent = FileUtils.openFile(fileBean.getLocalPath());
					Log.v(TAG,"==========intent:"+intent+",getLocalPath="+fileBean.getLocalPath());
					if (intent != null) {
						context.startActivity(intent);
					}
				}else if(fileBean.getFileStatus() == -1){
					checkNetWorkBeforeDownLoad(msg);
				}
			}
			
		});
	}

	/**
	 * Decides how to start a download from the network state. With no network, only the no-network
	 * dialog shows. On Wi-Fi, the DownloadFileRunnable is queued at once. On any other network, a
	 * confirm dialog queues it only when the positive button is pressed, and cancel does nothing.
	 */
	private void checkNetWorkBeforeDownLoad(final CzingMessageBean msg){
		if(NetUtil.getNetworkState(context) == NetUtil.NETWORK_NONE){
			NetworkHelper.showNoNetWorkDlg(context);
		}
		else if(NetUtil.getNetworkState(context) == NetUtil.NETWORK_WIFI){
			ThreadPoolManager manager = ThreadPoolManager.getInstance();
			manager.addAsyncTask(new DownloadFileRunnable(msg,context));//添加任务
		}
		else{
			new AlertDialog.Builder(context)
			.setTitle("下载提示").setMessage("当前网络非wifi,是否继续下载？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThreadPoolManager manager = ThreadPoolManager.getInstance();
				manager.addAsyncTask(new DownloadFileRunnable(msg,context));
			}
			}).setNegativeButton(R.string.cancel,null).show();
		}
	}
	
	/**
	 * 文件大小格式
	 */
	public String formetFileSize(String fileS) {
		// Parses a byte count from text and scales it by powers of 1024, keeping two decimals.
		// Text that is not a number, including null, is logged and treated as 0. For example,
		// "1536" gives 1.50K and "512" gives 512.00B, while "0" gives .00B because the pattern
		// #.00 prints no integer digit for zero.
		long filel = 0;
		String fileSizeString;
		
		
		try {
			filel = Long.valueOf(fileS).longValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#.00");
		// The thresholds are 1024, 1024 squared and 1024 cubed, so each unit covers values below
		// the next one.
		if (filel < 1024) {
			fileSizeString = df.format((double) filel) + "B";
		} else if (filel < 1048576) {
			fileSizeString = df.format((double) filel / 1024) + "K";
		} else if (filel < 1073741824) {
			fileSizeString = df.format((double) filel / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) filel / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * Chooses the file icon from the extension, ignoring case. Any extension not listed, including
	 * an empty one, gets the unknown icon.
	 */
	public void setFileBackground(ViewHolder holder,String suffix){
		if("doc".equalsIgnoreCase(suffix)
				|| "docx".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_doc);
		}else if("ppt".equalsIgnoreCase(suffix)
				|| "pptx".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_ppt);
		}else if("xls".equalsIgnoreCase(suffix)
				|| "xlsx".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_xls);
		}else if("rar".equalsIgnoreCase(suffix)
				|| "zip".equalsIgnoreCase(suffix)
				|| "jar".equalsIgnoreCase(suffix)
				|| "tar".equalsIgnoreCase(suffix)
				|| "7z".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_zip);
		}else if("txt".equalsIgnoreCase(suffix)
				|| "java".equalsIgnoreCase(suffix)
				|| "c".equalsIgnoreCase(suffix)
				|| "cpp".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_txt);
		}else if("jpg".equalsIgnoreCase(suffix)
				|| "jpeg".equalsIgnoreCase(suffix)
				|| "png".equalsIgnoreCase(suffix)
				|| "gif".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_jpg);
		}else if("pdf".equalsIgnoreCase(suffix) ){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_pdf);
		}else if("mp3".equalsIgnoreCase(suffix)
				|| "amr".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_mp3);
		}else if("apk".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tyky_file_apk);
		}else if("mp4".equalsIgnoreCase(suffix)
				|| "avi".equalsIgnoreCase(suffix)
				|| "mov".equalsIgnoreCase(suffix)
				|| "wmv".equalsIgnoreCase(suffix)
				|| "asf".equalsIgnoreCase(suffix)
				|| "flv".equalsIgnoreCase(suffix)
				|| "rmvb".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_video);
		}else{
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_unknow);
		}
	}
	
	/**
	 * Shows a resend button only for own messages whose type is error, and only when the layout
	 * has chat_item_resend_iv. A tap resets the type to chat or groupchat by iSingle, and for file
	 * messages copies the sender into the file bean and sets its progress to 0. It then sets the
	 * recipient to the current user's account@XMPP_DOMAIN and user name, deletes the stored
	 * history row for the message id, and sends through ChatActivity. Afterwards the button hides
	 * itself.
	 */
	public void reSendMsg(ViewHolder holder,View convertView,final CzingMessageBean msg){
		if(msg.isMySend() == true){//自己发送的
			if(msg.getType() == Message.Type.error){//如果发送失败显示重发
				holder.ivResend = (ImageView) convertView.findViewById(R.id.chat_item_resend_iv);
				if(holder.ivResend != null){
					holder.ivResend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(iSingle){//单聊重发
								msg.setType(Message.Type.chat);
							}else{
								msg.setType(Message.Type.groupchat);
							}
							
							FileBean fileBean = msg.getFileBean();
							if(fileBean != null){
								fileBean.setFromId(msg.getFrom());
								fileBean.setFromNick(msg.getFromNick());
								fileBean.setFileProgress(0);//重发将进度设置为0
							}
							msg.setTo(EleduApplication.getInstance().getUserBean().getAccount()+"@"+EduURLConstant.XMPP_DOMAIN);
							msg.setToNick(EleduApplication.getInstance().getUserBean().getUserName());
							CzingDBDAO.deleteHistoryByMessageIdForGroup(msg.getMessageId());
							
							context.sendCzingMessageBean(msg);
							Log.v(TAG,"重发了消息："+msg.toString());
							v.setVisibility(View.GONE);
							// proFileProgress is set only by initFileHolder, so this bar reset
							// applies to file rows alone.
							if(holder.proFileProgress != null){
								holder.proFileProgress.setProgress(0);
							}
						}
					});
					holder.ivResend.setVisibility(View.VISIBLE);
				}
			}else{
				if(holder.ivResend != null){
					holder.ivResend.setVisibility(View.GONE);
				}	
			}
		}
	}
	
	/**
	 * Row kinds returned by getItemType. The sent kinds 0 to 4 and the received kinds 5 to 9
	 * follow the same order of text, picture, file, voice and video, so each received kind is its
	 * sent kind plus 5.
	 */
	public interface IMsgViewType{
		//发送的消息
		int IMVT_TO_TEXT_MSG = 0;
		int IMVT_TO_IMG_MSG = 1;
		int IMVT_TO_FILE_MSG = 2;
		int IMVT_TO_VOICE_MSG = 3;
		int IMVT_TO_VIDEO_MSG = 4;
		//收到的消息
		int IMVT_COM_TEXT_MSG = 5;
		int IMVT_COM_IMG_MSG = 6;
		int IMVT_COM_FILE_MSG = 7;
		int IMVT_COM_VOICE_MSG = 8;
		int IMVT_COM_VIDEO_MSG = 9;
		
	}
	
	/**
	 * A clickable text span that starts its stored intent from the context of the tapped view, so
	 * it needs no reference to the adapter's activity.
	 */
	class IntentSpan extends ClickableSpan {
		//点击时启动指定的Intent
        private Intent mIntent;
        public IntentSpan(Intent toActivity) {
            mIntent = toActivity;
        }
        @Override
        public void onClick(View sourceView) {
            Context context = sourceView.getContext();
            context.startActivity(mIntent);
        }
        public Intent getIntent(){
        	return mIntent;
        }
    }
}
