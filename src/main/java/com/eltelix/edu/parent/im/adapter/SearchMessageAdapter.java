/*
 * Shows message search results as rows of avatar, sender nickname and message text, and opens the
 * chat screen for the tapped message. It follows the same row-recycling and keyed-tag pattern as
 * the local friend search adapter but holds message beans. It passes the tapped message to the
 * chat screen with type 1. setData replaces the list and redraws.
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
import com.eltelix.edu.parent.model.CzingMessageBean;

import java.util.List;

public class SearchMessageAdapter extends BaseAdapter {

	private Context context;
	private List<CzingMessageBean> data;
	private LayoutInflater lInflater;

	public SearchMessageAdapter(Context context, List<CzingMessageBean> list) {
		this.context = context;
		this.data = list;
		this.lInflater = LayoutInflater.from(context);
	}

	/**
	 * As in the local friend adapter, the old list object is cleared before the new one is
	 * adopted, so the caller that passed it in sees it emptied.
	 */
	public void setData(List<CzingMessageBean> list){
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
		CzingMessageBean mb = data.get(position);
		
		if (mb.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(mb.getAvatar(),
					cHolder.ivHead);
		} else {
			// Stops a pending load left over from the row's earlier content before the default
			// head is shown.
			ImageLoader.getInstance().cancelDisplayTask(cHolder.ivHead);
			cHolder.ivHead.setImageResource(R.drawable.mine_head);
		}
		cHolder.tvName.setText(mb.getFromNick());
		cHolder.tvRecent.setText(mb.getMessage());
		// The keyed tag holds the bound message, so the click handler uses the row's current bean
		// and not one captured in an earlier bind.
		convertView.setTag(R.layout.message_search_item, mb);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CzingMessageBean mb = (CzingMessageBean) v.getTag(R.layout.message_search_item);
				Intent intent = new Intent(context,
						ChatActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("messageBean", mb);
				// setFlags replaces any existing flags with NEW_TASK alone, which is needed when
				// the context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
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
