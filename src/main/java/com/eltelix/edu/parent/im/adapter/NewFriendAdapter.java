/*
 * Binds a list of friend-request records to rows that show an avatar, a nickname and an account,
 * and lets the user answer a pending request. The record's type string drives the row: "subscribe"
 * shows agree and reject buttons, while "subscribed" and "unsubscribe" show a handled label
 * instead. Agreeing sends a subscribed presence straight away. Rejecting first asks for
 * confirmation in a dialog and then sends an unsubscribed presence. In both cases a
 * NewFriendRunnable carrying only the uid and the new type is queued on the shared thread pool
 * after the stanza is sent.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.NewFriendRunnable;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.model.NewFriendBean;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class NewFriendAdapter extends BaseAdapter{
	private List<NewFriendBean> newFriendBeanList;
	
	/**
	 * Shared by every row: the avatar is stretched to fill the view exactly, and decoded images
	 * stay in memory so scrolling back does not reload them.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
	.cacheInMemory(true)
	.build();
	private LayoutInflater inflater;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener;
	private Context context;
	/**
	 * 构造
	 */
	public NewFriendAdapter(List<NewFriendBean> newFriendBeanList, Context context) {
		this.context = context;
		this.newFriendBeanList = newFriendBeanList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return newFriendBeanList.size();
	}

	@Override
	public NewFriendBean getItem(int position) {
		return newFriendBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id shifts whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		final NewFriendBean nb = getItem(position);
		// Rows are recycled. A freshly inflated row caches its child views in a ViewHolder stored
		// as the view tag, and a reused row gets them back from that tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.newfriend_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.main_tab_message_head_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.main_tab_message_name_tv);
			holder.tvAccount = (TextView) convertView.findViewById(R.id.main_tab_message_msg_tv);
			holder.tvDispose = (TextView) convertView.findViewById(R.id.dispose);
			holder.agree = (Button) convertView.findViewById(R.id.agree);
			holder.reject = (Button) convertView.findViewById(R.id.reject);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null avatar falls back to the bundled default head image, rounded to match the look of
		// loaded avatars.
		if(nb.getAvatar() != null){
			BitmapUtils.displayImage2Circle(holder.ivHead, nb.getAvatar(), listener,
					options);
		}else{
 			Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mine_head);
 				holder.ivHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
		}
		holder.tvName.setText(nb.getNickName());
		holder.tvAccount.setText(nb.getAccount());
		// Visibility is set in both branches because the row may be recycled from one with a
		// different type. For example, a row that last showed a "subscribe" record must hide its
		// buttons when it now shows a "subscribed" one.
		if(!nb.getType().equals("subscribe")){
			holder.agree.setVisibility(View.GONE);
			holder.reject.setVisibility(View.GONE);
		}else{
			holder.agree.setVisibility(View.VISIBLE);
			holder.reject.setVisibility(View.VISIBLE);
		}
		// Type "subscribed" shows the label meaning agreed, and "unsubscribe" shows the one
		// meaning rejected. Any other type, including "subscribe", hides the label.
		if(nb.getType().equals("subscribed")){
			holder.tvDispose.setVisibility(View.VISIBLE);
			holder.tvDispose.setText("已同意");
		}else if(nb.getType().equals("unsubscribe")){
			holder.tvDispose.setVisibility(View.VISIBLE);
			holder.tvDispose.setText("已拒绝");
		}else{
			holder.tvDispose.setVisibility(View.GONE);
		}
		// Listeners are replaced on each bind so they close over the record at the current
		// position, not the one the recycled row held before.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the uid and the new type are carried over. The record is handed to the
				// thread pool once the send below has succeeded.
				NewFriendBean n = new NewFriendBean();
				n.setUid(nb.getUid());
				n.setType("subscribed");
				
				// If the connection is down, nothing is queued and an error is shown, so the
				// local type only changes once the stanza has left.
				try {
					XMPPConnection connection = CzingConnectionManager.getInstance().getConnection();
					// The presence is addressed to the requester's uid and names the logged-in
					// user as the sender.
					Presence presence=new Presence(Presence.Type.subscribed);
					presence.setTo(nb.getUid());
					presence.setFrom(connection.getUser());
					Log.i("presence1====agree:", presence.toString());
					connection.sendStanza(presence);
					// The type queued here, "subscribed", is the value getView labels as agreed
					// and shows without buttons.
					ThreadPoolManager.getInstance().addAsyncTask(new NewFriendRunnable(n, false));
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
					// The toast text says the network connection has been lost.
					Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation dialog reuses a generic layout and only replaces its message
				// text with the reject prompt.
				View customView= View.inflate(context, R.layout.service_dialog, null);
				TextView message=(TextView)customView.findViewById(R.id.vedio_comment_question_content);
				message.setText(context.getString(R.string.reject_friend_tip));
				// Only onPositive is overridden, so pressing cancel sends nothing and queues
				// nothing.
				new MaterialDialog.Builder(context)
				.title(context.getString(R.string.prompt))
				.positiveText(context.getString(R.string.confirm))
				.negativeText(context.getString(R.string.cancel))
				.negativeColor(context.getResources().getColor(R.color.openclass_condition_font))
				.customView(customView, false)
				.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Same two steps as agree, but with type "unsubscribe" and presence "unsubscribed".
						NewFriendBean n = new NewFriendBean();
						n.setUid(nb.getUid());
						n.setType("unsubscribe");
						
						try {
							XMPPConnection connection = CzingConnectionManager.getInstance().getConnection();
							Presence presence=new Presence(Presence.Type.unsubscribed);
							presence.setTo(nb.getUid());
							presence.setFrom(connection.getUser());
							Log.i("presence1====reject:", presence.toString());
							connection.sendStanza(presence);
							ThreadPoolManager.getInstance().addAsyncTask(new NewFriendRunnable(n, false));
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
							Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
			}
		});
		return convertView;
	}
	
	/**
	 * Holds a row's child views so getView looks them up once per inflated row rather than on
	 * every bind.
	 */
	private final class ViewHolder {
		public ImageView ivHead; // imageView头像显示
		public TextView tvName;
		public TextView tvAccount;
		public TextView tvDispose;
		public Button agree;
		public Button reject;
	}
}
