/*
 * Shows remote search results as rows of avatar, display name and account, and opens the
 * add-friend screen for the tapped member. Each bind first writes a normalised name back into the
 * bean through checkNick. It then shows either the real name or that user name, depending on the
 * application-wide isRealName flag. The tapped member is read from a keyed tag on the row, which
 * is set during the same bind.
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
import com.eltelix.edu.parent.im.AddFriendsActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter{

	private Context context;
	private List<MemberBean> data;
	private LayoutInflater lInflater;
	
	
	
	public SearchFriendsAdapter(Context context, List<MemberBean> list) {
		this.context = context;
		this.data = list;
		this.lInflater = LayoutInflater.from(context);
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
		if(convertView ==  null){
			convertView = lInflater.inflate(R.layout.friend_search_item, null);
			cHolder = new ViewHolder();
			cHolder.ivHead = (ImageView) convertView.findViewById(R.id.friend_search_avatar_iv);
			cHolder.tvName = (TextView) convertView.findViewById(R.id.friend_search_name_tv);
			cHolder.tvAccount= (TextView) convertView.findViewById(R.id.friend_search_id_tv);
			convertView.setTag(cHolder);
		}else{
			cHolder = (ViewHolder) convertView.getTag();
		}
		MemberBean mb = data.get(position);
		// This overwrites the bean's user name. A member with an empty user name but a non-empty
		// real name keeps that real name as its user name from here on.
		mb.setuName(checkNick(mb));
		if(mb.getAvatar() != null){
			ImageLoader.getInstance().displayImage(mb.getAvatar(), cHolder.ivHead);
		}else{
			// Cancels any load still running for this recycled ImageView, so a late image from the
			// previous row cannot replace the default head.
			ImageLoader.getInstance().cancelDisplayTask(cHolder.ivHead);
			cHolder.ivHead.setImageResource(R.drawable.mine_head);
		}
		if(EleduApplication.isRealName){
			cHolder.tvName.setText(mb.getRealName());
		}else{
			cHolder.tvName.setText(mb.getuName());
		}
		cHolder.tvAccount.setText(mb.getAccount());
		// The bean is stored under a keyed tag, separate from the ViewHolder tag, so the click
		// handler reads the member currently bound to this row.
		convertView.setTag(R.layout.friend_search_item,mb);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MemberBean mb = (MemberBean) v.getTag(R.layout.friend_search_item);
				Intent intent = new Intent(context, AddFriendsActivity.class);
				intent.putExtra("mAccount", mb.getAccount());
				intent.putExtra("isAddFriend", true);
				// A new task is required when starting an activity from a context that may not be
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * The user name takes priority, then the real name. If both are null or empty, the result is
	 * an empty string whatever the account holds.
	 */
	public String checkNick(MemberBean mb){
		String s = "";
		if(mb.getuName() != null && !mb.getuName().equals("")){
			s = mb.getuName();
		}else if(mb.getRealName() != null && !mb.getRealName().equals("")){
			s = mb.getRealName();
		}else if(mb.getAccount() != null && !mb.getAccount().equals("")){
		}
		return s;
	}
	
	private final class ViewHolder{
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
}
