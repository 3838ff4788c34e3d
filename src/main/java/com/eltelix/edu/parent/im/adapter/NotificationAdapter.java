/*
 * Binds conversation summaries to message-list rows that show a rounded avatar taken from a
 * drawable resource id, the sender's nickname, an unread-count badge and the message text. Binding
 * also writes back to the bean: its nickname is normalised through checkNick, and an empty
 * resource field is filled with that nickname. Messages of extension type 0 go through the
 * emoticon converter so that face codes render as images; other types are shown as plain text.
 * getDataList exposes the same list object the adapter reads, so changes made through it are what
 * the next bind shows.
 */
package com.eltelix.edu.parent.im.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.face.FaceConversionUtil;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.model.CzingMessageBean;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private static final String TAG = NotificationAdapter.class.getSimpleName();

	private LayoutInflater lInflater;

	private Context context;

	private List<CzingMessageBean> dataList;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			// 缩放
			.cacheInMemory(true).build();
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener;

	/**
	 * 构造
	 */
	public NotificationAdapter(Context mcontext, List<CzingMessageBean> mlist) {
		context = mcontext;
		dataList = mlist;
		lInflater = LayoutInflater.from(mcontext);
	}

	public int getCount() {
		return dataList.size();
	}

	public CzingMessageBean getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final CzingMessageBean msg = getItem(position);

		if (convertView == null) {
			// 获取一个view视图
			convertView = lInflater.inflate(R.layout.main_tab_message_item,
					null);
			// 创建一个类的集合，防止每次调用数据都重新创建对象
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.main_tab_message_time_tv);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.main_tab_message_head_iv);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.main_tab_message_name_tv);
			holder.tvMsg = (TextView) convertView
					.findViewById(R.id.main_tab_message_msg_tv);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.main_tab_message_num_tv);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.main_tab_message_delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar is a drawable resource id, not a URL, so it is decoded synchronously on every
		// bind.
		int imgID = msg.getAvatarId();
		Log.d(TAG, "--------------------------------imgID=" + imgID);
		Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), imgID);
		holder.ivHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
		
		// 绑定消息数文本
		int countNum = msg.getMessageNum();
		// A count of zero hides the badge. Any other value, such as 3, is shown as the text "3".
		if (countNum == 0) {
			holder.tvNum.setVisibility(View.GONE);
		} else {
			holder.tvNum.setText(msg.getMessageNum() + "");
			holder.tvNum.setVisibility(View.VISIBLE);
		}
		// This changes the bean inside the shared list, so the normalised nickname stays after the
		// row scrolls away.
		msg.setFromNick(checkNick(msg));
		// A null or empty resource takes the nickname set on the line above, which may itself be
		// empty.
		if(msg.getResouce() == null || msg.getResouce().equals("")){
			msg.setResouce(msg.getFromNick());
		}
		// 绑定用户名
		holder.tvName.setText(msg.getFromNick());
		// 绑定消息内容
		if (msg.getExtType() == 0) {
			// The emoticon size comes from a dimension resource, and the cast truncates it to
			// whole pixels.
			int recentEmotion = (int) context.getResources().getDimension(
					R.dimen.recent_emotion_size);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, msg.getMessage(),
							recentEmotion, 40);
			holder.tvMsg.setText(spannableString);
		} else {
			holder.tvMsg.setText(msg.getMessage());
		}

		return convertView;

	}

	// 一些控件集合
	private final class ViewHolder {
		public TextView tvTime;
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvMsg;
		public TextView tvNum;
		public Button btnDelete;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<CzingMessageBean> getDataList() {
		return this.dataList;
	}

	/**
	 * Returns the bean's nickname when it is non-null and non-empty, and an empty string
	 * otherwise. A non-empty from field does not change the result.
	 */
	public String checkNick(CzingMessageBean cmb){
		String s = "";
		if(cmb.getFromNick() != null && !cmb.getFromNick().equals("")){
			s = cmb.getFromNick();
		}else if(cmb.getFrom() != null && !cmb.getFrom().equals("")){
			
		}
		return s;
	}
	
}
