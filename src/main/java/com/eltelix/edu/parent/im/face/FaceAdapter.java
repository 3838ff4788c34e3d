/*
 * Grid adapter for one page of emoji beans. Each cell is a centered TextView with the image drawn
 * above an empty label. The delete key, recognised by its drawable id, gets a text label instead.
 */
package com.eltelix.edu.parent.im.face;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

import java.util.List;

/**
 * 一页表情的格子，删除键下面写着"删除"
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<EmotionBean> data;

	public FaceAdapter(Context context, List<EmotionBean> list) {
		this.context = context;
		this.data = list;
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
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			// Size is in sp, the TextView default unit; padding is in pixels.
			view.setTextSize(10);
			view.setPadding(0, 8, 0, 8);
		}
		EmotionBean emoji = data.get(position);
		view.setCompoundDrawablesWithIntrinsicBounds(0, emoji.getId(), 0, 0);
		view.setText(emoji.getId() == R.drawable.face_del_icon ? context.getString(R.string.face_del) : "");
		return view;
	}
}
