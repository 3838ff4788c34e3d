/*
 * Backs an expandable list for picking members. The constructor groups the given members through
 * AssortPinyinList and sorts the group keys and each group's members, and every group and child
 * query then reads that grouping. Child rows show a name, an account and an avatar. A tap on a row
 * flips its toggle, adds or removes the member in memberBeansSelected and reports the change
 * through UpdateUICallBack. Because row views are recycled, each bind clears the toggle and turns
 * it back on when a selected member has the same account as the row.
 */
package com.eltelix.edu.parent.im.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dordetec.ssortview.AssortPinyinList;
import com.dordetec.ssortview.LanguageComparator_CN;
import com.dordetec.ssortview.LanguageComparator_Object;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendGroupCreateAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = FriendGroupCreateAdapter.class.getSimpleName();
	/**
	 * Holds the grouped and sorted members; group and child positions used by the list index
	 * straight into it.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LanguageComparator_Object objectSort = new LanguageComparator_Object();
	private Context context;
	private LayoutInflater inflater;
	private Set<MemberBean> members;
	/**
	 * Keeps the tapped members apart from the row views, so a selection survives when a row is
	 * recycled and bound again.
	 */
	private List<MemberBean> memberBeansSelected; 
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.cacheInMemory(true)
	.build();
	private ImageLoadingListener listener;
	
	/**
	 * Called once per tap: addImageView when a row becomes selected, deleteImageView when it is
	 * unselected.
	 */
	public interface UpdateUICallBack{
		public void deleteImageView(MemberBean memberBeanSelect);
		public void addImageView(MemberBean memberBeanSelect);
	}
	private UpdateUICallBack updateUICallBack;

	/**
	 * Must be set before any row is tapped, because the click handler calls the callback without
	 * checking it.
	 */
	public void setUpdateUICallBack(UpdateUICallBack updateUICallBack) {
		this.updateUICallBack = updateUICallBack;
	}

	public FriendGroupCreateAdapter(Context context, Set<MemberBean> members){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.members = members;
		this.memberBeansSelected = new ArrayList<MemberBean>();
		// A null set becomes an empty one, so sort() adds nothing and getGroupCount() returns
		// zero.
		if(this.members == null)
			this.members = new HashSet<MemberBean>();
		System.currentTimeMillis();
		sort();
	}

	/**
	 * Adds every member, orders the group keys with cnSort, then orders the members inside each
	 * group with objectSort. It runs only from the constructor, so members added to the set
	 * afterwards never appear.
	 */
	private void sort(){
		for(MemberBean member:members){
			assort.getHashList().add(member);
		}
		assort.getHashList().sortKeyComparator(cnSort);
		int length = assort.getHashList().size();
		for(int i = 0;i < length;i++){
			Collections.sort(assort.getHashList().getValueListIndex(i), objectSort);
		}
		
	}
	

	@Override
	public Object getChild(int group, int child) {
		return assort.getHashList().getValueIndex(group, child);
	}

	@Override
	public long getChildId(int group, int child) {
		// The id is only the position inside its group, so the first child of every group gets 0.
		return child;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewChildHolder cHolder;
		if (convertView == null) {
			cHolder = new ViewChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contract_friend_member_childitem, parent,false);
			cHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.contract_child_img);
			cHolder.tvName = (TextView) convertView
					.findViewById(R.id.contract_child_name);
			cHolder.tvAccount = (TextView) convertView
					.findViewById(R.id.contract_child_account);
			cHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.status);
			convertView.setTag(cHolder);

		} else {
			cHolder = (ViewChildHolder) convertView.getTag();
		}
		final MemberBean mb = (MemberBean) getChild(groupPosition, childPosition);
		String uName = mb.getuName();
		String account = mb.getAccount();
		// Keeps only the text before the first "@", so "li@server" is shown as "li".
		if(account.contains("@"))
			account = account.split("@")[0];
		// When StringUtils.isEmptyAddNull reports uName as empty, the shortened account is shown
		// as the name as well.
		cHolder.tvName.setText(StringUtils.isEmptyAddNull(uName)?account:uName);
		cHolder.tvAccount.setText(account);
		
		BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(), listener, options);
		
		Log.d(TAG, "------------------mb="+mb.toString());

		// A final copy lets the click listener reach this row's toggle.
		final ViewChildHolder holder = cHolder;
		// Stores the member under its own key, so the holder kept under the default tag is not
		// replaced.
		convertView.setTag(R.id.tab_friends_child_item_rl,mb);
		// A new listener is set on every bind so it captures the member now shown, not the one the
		// recycled view held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = holder.toggleButton.isChecked();
				holder.toggleButton.setChecked(!check);
				// check is the state before the flip: if it was on, the member is removed,
				// otherwise it is added.
				if(check){
					memberBeansSelected.remove(mb);
					updateUICallBack.deleteImageView(mb);
				}else{
					memberBeansSelected.add(mb);
					updateUICallBack.addImageView(mb);
				}
			}
		});

		// Reset first, because a recycled view still carries the toggle state of its last member.
		// Matching is by account string, not by object.
		cHolder.toggleButton.setChecked(false);
		for(MemberBean memberBean:memberBeansSelected)
			if(memberBean.getAccount().equals(mb.getAccount()))
				cHolder.toggleButton.setChecked(true);

		return convertView;
	}


	@Override
	public int getChildrenCount(int group) {
		return assort.getHashList().getValueListIndex(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return assort.getHashList().getValueListIndex(group);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			// The header is inflated without a parent, so any layout params set on the root of
			// friend_group_item are not applied.
			contentView = inflater.inflate(R.layout.friend_group_item, null);
			contentView.setClickable(true);
		}
		TextView textView = (TextView) contentView.findViewById(R.id.name);
		// The header uses the first character of the first member's real name, the key the group was
		// made by, so every group needs at least one member.
		textView.setText(assort.getFirstChar(((MemberBean) assort.getHashList().getValueIndex(group, 0)).getRealName()));
		return contentView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Exposes the same grouping the adapter reads, so callers see the order and positions of the
	 * list.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}



	private final class ViewChildHolder {
		public ImageView ivHead;
		private ToggleButton toggleButton;
		public TextView tvAccount;
		public TextView tvName;
	}

}
