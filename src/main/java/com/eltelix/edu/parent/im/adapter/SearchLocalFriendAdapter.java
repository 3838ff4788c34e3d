/*
 * Shows local friend search results as rows of avatar, name and bare account, and opens a chat
 * with the tapped friend. setData swaps in a new result list and redraws. The chat is started with
 * type 0 and the member bean as extras, and the member is read from a keyed tag set on the row
 * during the same bind.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.List;

public class SearchLocalFriendAdapter extends BaseAdapter {

	private Context context;
	private List<MemberBean> data;
	private LayoutInflater lInflater;

	public SearchLocalFriendAdapter(Context context, List<MemberBean> list) {
		this.context = context;
		this.data = list;
		this.lInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the list held until now before adopting the new one. The constructor keeps the
	 * caller's list object, so that caller's list is emptied too.
	 */
	public void setData(List<MemberBean> list){
		this.data.clear();
		this.data = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder cHolder = null;
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.message_search_item, null);
			cHolder = new ViewHolder();
			cHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.message_search_avatar_iv);
			cHolder.tvName = (TextView) convertView
					.findViewById(R.id.message_search_name_tv);
			cHolder.tvRecent = (TextView) convertView
					.findViewById(R.id.message_search_recent_tv);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewHolder) convertView.getTag();
		}
		MemberBean mb = data.get(position);
		if (mb.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(mb.getAvatar(),
					cHolder.ivHead);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(cHolder.ivHead);
			cHolder.ivHead.setImageResource(R.drawable.mine_head);
		}
		String uName = mb.getuName();
		String account = mb.getAccount();
		// Only the part before the first "@" is kept: "a@host" becomes "a", and an account without
		// "@" is shown unchanged.
		if(account.contains("@")){
			account = account.split("@")[0];
		}
		// Falls back to the shortened account when StringUtils.isEmptyAddNull reports the user
		// name as empty or null. The second line always shows the account.
		cHolder.tvName.setText((!StringUtils.isEmptyAddNull(uName))==true?uName:account);
		cHolder.tvRecent.setText(account);
		// The key is a layout resource id used only as a tag key, and the click handler below must
		// read the tag with the same key.
		convertView.setTag(R.layout.friend_search_item, mb);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MemberBean mb = (MemberBean) v.getTag(R.layout.friend_search_item);
				Intent i = new Intent(context,ChatActivity.class);
				// Type 0 goes with the memberBean extra. SearchMessageAdapter opens the same
				// activity with type 1 and a messageBean instead.
				i.putExtra("type", 0);
				i.putExtra("memberBean", mb);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});

		return convertView;

	}

	private final class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvRecent;
	}

}
