/*
 * Supplies one cell per group member, showing the member's small avatar and group nickname. The
 * avatar is sized as a square from the parent's width, and the width is cached after the first
 * positive result. Images load through the shared ImageLoader using options built once in the
 * constructor.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.model.GroupMemberBean;

import java.util.List;

public class GCMemberAdapter extends BaseAdapter {
	private List<GroupMemberBean> mlist;// 数据源
	private LayoutInflater mInflater;// 动态布局映射
	private Context mContext;
	private int imageViewWidth;
	private DisplayImageOptions options;
	private static class ViewHolder{
		private ImageView avatar;
		private TextView name;
	}
	public GCMemberAdapter(List<GroupMemberBean> mlist, Context mContext) {
		this.mlist = mlist;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		// Falls back to mine_head when the URI is empty or loading fails. RGB_565 uses 2 bytes per
		// pixel instead of 4, and resetViewBeforeLoading clears a recycled cell's old image before
		// the new one arrives.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mine_head)
		.showImageOnFail(R.drawable.mine_head) 
		.cacheInMemory(true)	
		.considerExifParams(true)		
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100)) // 图片加载好后渐入的动画时间
		.build();
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which calls mlist.size(), is never asked for
		// one.
		return mlist != null?mlist.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gc_member_item, null,false);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.gc_member_avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.gc_member_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(imageViewWidth <= 0){
			// Fits four cells beside five dp_20 gaps. With a 1080 px parent and dp_20 at 60 px
			// this gives (1080 − 300) / 4 = 195 px. If the parent has no width yet, the result is
			// not positive and is worked out again on the next call.
			imageViewWidth = (parent.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_20)*5)/4;
		}
		// The cast requires the avatar's parent in gc_member_item to be a LinearLayout.
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.avatar.getLayoutParams();
		params.width = imageViewWidth;
		params.height = imageViewWidth;
		viewHolder.avatar.setLayoutParams(params);
		
		// Positions inside mlist show a member. Any position at or past the end gets the plu
		// drawable and a blank name.
		if(position < mlist.size()){
			GroupMemberBean item = mlist.get(position);
			ImageLoader.getInstance().displayImage(item.getAvatarSmall(), viewHolder.avatar, options);
			viewHolder.name.setText(item.getgNickName());
		}else{
			viewHolder.avatar.setImageResource(R.drawable.plu);
			viewHolder.name.setText("");
		}
		
		return convertView;
	}
}
