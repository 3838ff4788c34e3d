/*
 * Adapts a map from group name to a list of GroupsBean for an ExpandableListView. Group positions
 * index a snapshot of the map's keys, taken in the constructor and again in setMap, and child
 * lookups go from that key back into the map. Each header shows its key and child count with an
 * arrow for the expanded state. Each child row shows a circular logo, a name and a school name.
 * Tapping a child opens ChatActivity for a conference address built from the group's id.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.List;
import java.util.Map;

/**
 * 班级BaseExpandableListAdapter
 */
public class ContractQunAdapter  extends BaseExpandableListAdapter {
	private Map<String, List<GroupsBean>> map;
	/**
	 * Snapshot of the map's keys, in the map's own iteration order; getGroup, getChild and
	 * getChildrenCount all go through it, so it must stay in step with map.
	 */
	private Object[] group;
	private LayoutInflater mInflater;
	Context context;
	private ImageLoadingListener listener;
	/**
	 * Logos are cached in memory and on disk, and ic_quan_default is shown when a load fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.ic_quan_default)
		    .cacheOnDisc(true).build();

	public ContractQunAdapter(Context context,
			Map<String, List<GroupsBean>> map) {
		super();
		this.context =	context;
		this.map = map;
		// The group order follows the key order of the map passed in: a HashMap gives no fixed
		// order, while a LinkedHashMap keeps insertion order.
		this.group = map.keySet().toArray();
		this.mInflater = LayoutInflater.from(context);
	}

	// 重设数据
	public void setMap(Map<String, List<GroupsBean>> map) {
		this.map = map;
		// Replaces the map and its key snapshot together; the adapter does not call
		// notifyDataSetChanged itself.
		group = map.keySet().toArray();

	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder gHolder = null;
		// View holder pattern: the child views are looked up once per inflated row and then reused
		// through the tag.
		if (convertView == null) {
			gHolder = new ViewGroupHolder();
			convertView = mInflater.inflate(R.layout.contract_member_listview,
					null);
			gHolder.ivArrow = (ImageView) convertView
					.findViewById(R.id.contract_group_arrow);
			gHolder.tvName = (TextView) convertView
					.findViewById(R.id.contract_group_name);

			convertView.setTag(gHolder);

		} else {
			gHolder = (ViewGroupHolder) convertView.getTag();
		}
		// A key "Grade 1" with 3 children is shown as "Grade 1(3)".
		gHolder.tvName.setText(group[groupPosition].toString() + "("
				+ this.getChildrenCount(groupPosition) + ")");
		if (isExpanded)
			gHolder.ivArrow.setBackgroundResource(R.drawable.arrow_down);
		else
			gHolder.ivArrow.setBackgroundResource(R.drawable.arrow_right);

		return convertView;
	}

	/**
	 * IDs are plain positions, so hasStableIds returns false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	public int getGroupCount() {
		return group.length;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder cHolder = null;
		if (convertView == null) {
			cHolder = new ViewChildHolder();
			// Inflating with parent and false keeps the parent's layout params without attaching
			// the row to the parent.
			convertView = mInflater.inflate(R.layout.contract_group_item,
					parent, false);
			cHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.contract_group_img);
			cHolder.tvName = (TextView) convertView
					.findViewById(R.id.contract_group_name);
		
			cHolder.schoolName = (TextView) convertView.findViewById(R.id.contract_school_name);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewChildHolder) convertView
					.getTag();

		}
		GroupsBean gb = (GroupsBean) this
				.getChild(groupPosition, childPosition);
		cHolder.tvName.setText(gb.getName());
		cHolder.schoolName.setText(gb.getSchoolName());
        BitmapUtils.displayImage2Circle(cHolder.ivHead, gb.getLogo(), listener, options);
		// The current bean is stored on the row so the click handler reads the group bound to this
		// row now, not one from an earlier bind of a recycled view.
		convertView.setTag(R.id.ll_group_item, gb);
		View.OnClickListener clickListener = new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				GroupsBean gb = (GroupsBean) v.getTag(R.id.ll_group_item);
				Intent i = new Intent();
				MemberBean bean = new MemberBean();
				// Group id 42 gives "qz_42@conference." followed by XMPP_DOMAIN; this address
				// becomes the chat target's xid.
				String xid = "qz_" + gb.getId()
						+ "@conference." + com.eltelix.edu.parent.constants.EduURLConstant.XMPP_DOMAIN;
				bean.setuName(gb.getName());
				bean.setXid(xid);
				i.putExtra("type", 0);
				i.setClass(context,ChatActivity.class );
				i.putExtra("memberBean", bean);
				// NEW_TASK lets startActivity work when context is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		};
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Goes through the key snapshot, so a child belongs to the same key that getGroupView
		// shows.
		return map.get(this.getGroup(groupPosition)).get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return map.get(this.getGroup(groupPosition)).size();
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning true lets the list deliver clicks and selection on child rows.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 子节点显示内容
	 */
	private final class ViewChildHolder {
		public ImageView ivHead;// 群头像
		public TextView tvName; // 群名称
		public TextView schoolName;// 学校名称
	}

	// 分组节点显示内容
	private final class ViewGroupHolder {
		public ImageView ivArrow; // 箭头
		public TextView tvName;// 分组名称
	}

}
