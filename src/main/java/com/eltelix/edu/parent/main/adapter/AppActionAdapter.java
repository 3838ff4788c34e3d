/*
 * Fills a grid with one AppAction per cell, showing its title and an icon, and makes each icon a
 * square whose side is computed from the parent's width. Each cell is inflated fresh.
 */
package com.eltelix.edu.parent.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.model.AppAction;

import java.util.List;

/**
 * app功能列表适配器
 */
public class AppActionAdapter extends BaseAdapter{
	private List<AppAction> mlist;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The icon side in pixels, computed on the first getView with a positive result and reused for
	 * every later cell.
	 */
	private int imageViewWidth;

	public AppActionAdapter(List<AppAction> list, Context context) {
		this.mlist = list;
		this.mContext = context;

		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AppAction appAction = mlist.get(position);

		// Example: with a parent 1080 px wide and dp_20 at 60 px, the side is (1080 - 480) / 4 =
		// 150. Before layout the parent width is 0, the result is negative, and it is computed
		// again on the next call.
		if (imageViewWidth<=0)
		{
			imageViewWidth = (parent.getWidth()-mContext.getResources().getDimensionPixelSize(R.dimen.dp_20)*8)/4;
		}

		// The recycled view argument is ignored, so each call builds a new cell.
		view = mInflater.inflate(R.layout.item_grid_app_navigation, null, false);
		ImageView actionIcon = (ImageView) view.findViewById(R.id.img_action_icon);
		TextView actionName = (TextView) view.findViewById(R.id.txt_action_name);
		TextView actionMsgCount = (TextView) view.findViewById(R.id.txt_msg_count);

		// A title of 0 means none, and the cell keeps the layout's text.
		if (appAction.getTitle()!=0)
		{
			actionName.setText(appAction.getTitle());
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionIcon.getLayoutParams();
		lp.width = imageViewWidth;
		lp.height = imageViewWidth;

		actionIcon.setLayoutParams(lp);

		// An icon of 0 hides the image with INVISIBLE, so the sized square still holds its place
		// in the cell.
		if (appAction.getIcon()!=0)
		{
			actionIcon.setImageResource(appAction.getIcon());
			actionIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			actionIcon.setVisibility(View.INVISIBLE);
		}

        // The item is attached as the tag of the message-count view; this method sets no text on
        // that view.
        actionMsgCount.setTag(appAction);

		return view;
	}

}
