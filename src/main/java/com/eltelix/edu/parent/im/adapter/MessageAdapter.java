package com.eltelix.edu.parent.im.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.face.FaceConversionUtil;
import com.eltelix.edu.parent.im.manager.PubSubMsgManager;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.TimeUtils;
import com.eltelix.edu.parent.model.CzingMessageBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Recent-conversation list shown in a SwipeListView. Each row has a delete button that the swipe
 * reveals.
 */
public class MessageAdapter extends BaseAdapter{
	private static final String TAG = MessageAdapter.class.getSimpleName();
	private List<CzingMessageBean> dataList;
	private LayoutInflater lInflater;
	private SwipeListView lvSwipe;
	private Context context;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnFail(R.drawable.ic_quan_default)
	.cacheInMemory(true)
	.build();
	private ImageLoadingListener listener;

	public MessageAdapter(Context mcontext,SwipeListView mlvSwipe){
		this.context = mcontext;
		this.dataList = new ArrayList<CzingMessageBean>();
		lInflater = LayoutInflater.from(mcontext);
		lvSwipe = mlvSwipe;
	}

	public MessageAdapter(Context mcontext,SwipeListView mlvSwipe,List<CzingMessageBean> mlist){
		this.context = mcontext;
		this.dataList = mlist;
		lInflater = LayoutInflater.from(mcontext);
		lvSwipe = mlvSwipe;
	}

	public void setDataList(List<CzingMessageBean> dataList) {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public CzingMessageBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CzingMessageBean msg = getItem(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.main_tab_message_item, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.main_tab_message_time_tv);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.main_tab_message_head_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.main_tab_message_name_tv);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.main_tab_message_msg_tv);
			holder.tvNum = (TextView) convertView.findViewById(R.id.main_tab_message_num_tv);
			holder.btnDelete = (Button) convertView.findViewById(R.id.main_tab_message_delete_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// The listener is attached again on every bind, so it captures this position's msg rather
		// than the item the recycled view showed before.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is removed from the list and the open swipe is closed before any
				// database work, so it disappears at once.
				dataList.remove(msg);
				notifyDataSetChanged();
				lvSwipe.closeOpenedItems();
				// A negative avatarId marks a notice category. Deleting one writes countNum = -1
				// to the "recent" row with the mapped msgType and posts two refresh events. Ids
				// with no mapping, such as -1, write nothing. Other rows are deleted from recent
				// by sender.
				int imgID = msg.getAvatarId();
				if(msg.getAvatarId() < 0){
					String msgType = null;
					// Avatar id to msgType mapping, e.g. -9 gives "12", -5 gives "0", and -2 stays
					// "-2".
					switch (imgID) {
					case -9:
						msgType = PubSubMsgManager.CMS;
						break;
					case -8:
						msgType = PubSubMsgManager.HOMEWORK_REMARK_NOTICE;
						break;
					case -7:
						msgType = PubSubMsgManager.ATTENDANCE_NOTICE;
						break;
					case -6:
						msgType = PubSubMsgManager.PERFORMANCE_NOTICE;
						break;
					case -5:
						msgType = PubSubMsgManager.HOMEWORK_NOTICE;
						break;
					case -4:
						msgType = PubSubMsgManager.CLASS_NOTICE;
						break;
					case -3:
						msgType = PubSubMsgManager.SCHOOL_NOTICE;
						break;
					case -2:
						msgType = String.valueOf(-2);
						break;
					}
					if(msgType != null){
						ContentValues recentvalues = new ContentValues();
						recentvalues.put(DataBaseHelper.recentCloums.countNum, -1);			
						CzingDBDAO.update("recent", recentvalues, "msgType=?", new String[]{msgType});
						EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
						EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
					}
				}else{
					CzingDBDAO.deleteRecentById(msg.getFrom());
				}
			}
		});

		// tvTime is set only when receiveTime is non-null and non-empty.
		if(msg.getReceiveTime() != null && !msg.getReceiveTime().equals("")){
			holder.tvTime.setText(TimeUtils.getDateTime(msg.getReceiveTime()));
		}
		
		// A non-null avatar URL takes precedence over avatarId.
		if(msg.getAvatar() != null){
			holder.btnDelete.setVisibility(View.VISIBLE);
			BitmapUtils.displayImage2Circle(holder.ivHead, msg.getAvatar(), listener, options);
		}else{
			int imgID = 0;
			if(msg.getAvatarId() < 0){
				imgID = msg.getAvatarId();
				switch (imgID) {
				// -1 is the only category whose delete button is hidden. The delete switch above
				// also has no -1 case.
				case -1:
					imgID = R.drawable.msg_tongzhi;
					holder.btnDelete.setVisibility(View.INVISIBLE);
					break;
				case -2:
					imgID = R.drawable.ic_msg_new_friend_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -3:
					imgID = R.drawable.ic_msg_school_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -4:
					imgID = R.drawable.ic_msg_class_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -5:
					imgID = R.drawable.ic_msg_homework_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -6:
					imgID = R.drawable.ic_msg_achivement_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -7:
					imgID = R.drawable.ic_msg_attendence_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -8:
					imgID = R.drawable.ic_msg_comment_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				case -9:
					imgID = R.drawable.ic_msg_news_notice;
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				default:
					holder.btnDelete.setVisibility(View.VISIBLE);
					break;
				}
			}else{
				holder.btnDelete.setVisibility(View.VISIBLE);
				// For a non-negative avatarId, chat messages get the person icon and every other
				// type gets the group icon.
				if(msg.getType() == Message.Type.chat){
					imgID = R.drawable.icon_personinfo_g;
				}else{
					imgID = R.drawable.icon_groupinfo_g;
				}
			}
			Log.d(TAG, "--------------------------------imgID="+imgID);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgID);
			holder.ivHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
		}

		int countNum = msg.getMessageNum();
		// A zero count hides the badge.
		if(countNum == 0){
			holder.tvNum.setVisibility(View.GONE);
		}else{
			holder.tvNum.setText(""+msg.getMessageNum());
			holder.tvNum.setVisibility(View.VISIBLE);
		}
		
		// fromNick is normalised through checkNick, and an empty resource falls back to that nick.
		msg.setFromNick(checkNick(msg));
		if(msg.getResouce() == null || msg.getResouce().equals(""))
			msg.setResouce(msg.getFromNick());
		holder.tvName.setText(msg.getFromNick());
		// extType 0 is text: face codes become emoticon spans sized by recent_emotion_size. Other
		// types show the raw message.
		if(msg.getExtType() == 0){
			int recentEmotion = (int) context.getResources().getDimension(R.dimen.recent_emotion_size);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,  msg.getMessage(),recentEmotion,40);
			holder.tvMsg.setText(spannableString);
		}else{			
			holder.tvMsg.setText(msg.getMessage());
		}

		return convertView;
	}

	/**获取message 数组*/
	public List<CzingMessageBean> getDataList(){
		return this.dataList;
	}

	/**
	 * Returns fromNick when it is non-empty, otherwise "".
	 */
	public String checkNick(CzingMessageBean cmb){
		String name = "";
		if(cmb.getFromNick() != null && !cmb.getFromNick().equals("")){
			name = cmb.getFromNick();
		}else if(cmb.getFrom() != null&& !cmb.getFrom().equals("")){
		}
		return name;
	}

	private final class ViewHolder {
		public ImageView ivHead;
		public TextView tvMsg;
		public TextView tvTime;
		public TextView tvName;
		public TextView tvNum;
		public Button btnDelete;
	}

}
