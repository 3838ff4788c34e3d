/*
 * Backs a member picker: the given members are grouped by pinyin letter in an AssortPinyinList,
 * which is sorted once in the constructor. Tapping a row flips its toggle, adds the member to or
 * removes it from memberBeansSelected, and reports the change through UpdateUICallBack. Rows whose
 * account matches any entry in labelMemberBeans get a grey marker and are disabled. When a row is
 * bound, its enabled and checked state is rebuilt from these two lists, so recycled views show the
 * right state. setUpdateUICallBack must be called before any row can be tapped.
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

/**
 * 聊天页面 添加成员 adapter
 */
public class FriendGroupAddMemberAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds the grouped members; group positions here are the index positions inside its hash
	 * list.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LanguageComparator_Object objectSort = new LanguageComparator_Object();
	private Context context;
	private LayoutInflater inflater;
	private Set<MemberBean> members;
	private DisplayImageOptions options;
	private ImageLoadingListener listener;
	private static final String TAG = FriendGroupAddMemberAdapter.class
			.getSimpleName();
	/**
	 * The picked members; it lives across view recycling and is the source for each row's toggle
	 * state when the row is bound.
	 */
	private List<MemberBean> memberBeansSelected;
	/**
	 * Members that cannot be picked; rows are matched against them by account.
	 */
	private List<MemberBean> labelMemberBeans;
	public FriendGroupAddMemberAdapter(Context context,
			Set<MemberBean> members,List<MemberBean> labelMemberBeans) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.members = members;
		this.labelMemberBeans = labelMemberBeans;
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.build(); // 创建配置

		memberBeansSelected = new ArrayList<MemberBean>();
		// A null set becomes an empty one, which gives zero groups.
		if(this.members ==null){
			this.members = new HashSet<MemberBean>();
		}
		// Sorted once here; later changes to members are not reflected.
		sort();
	}

	/**
	 * 对联系人列表进行排序
	 */
	private void sort() {

		// The hash list itself decides which group each member is filed under.
		for (MemberBean member : members) {
			this.assort.getHashList().add(member);
		}

		// The letter keys are ordered with the Chinese-aware comparator, then each group's members
		// are sorted with the object comparator.
		this.assort.getHashList().sortKeyComparator(cnSort);
		// 按 A - Z 排列
		int length = this.assort.getHashList().size();
		for (int i = 0; i < length; i++) {
			Collections.sort(this.assort.getHashList().getValueListIndex(i),
					objectSort);
		}

	}

	@Override
	public Object getChild(int group, int child) {

		return assort.getHashList().getValueIndex(group, child);
	}

	@Override
	public long getChildId(int group, int child) {

		return child;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder cHolder = null;
		if (convertView == null) {
			cHolder = new ViewChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contract_friend_member_childitem, parent, false);
			cHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.contract_child_img);
			cHolder.tvName = (TextView) convertView
					.findViewById(R.id.contract_child_name);
			cHolder.tvAccount = (TextView) convertView
					.findViewById(R.id.contract_child_account);
			cHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.status);
			cHolder.ivStatusGray = (ImageView) convertView.findViewById(R.id.status_gray);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewChildHolder) convertView.getTag();
		}
		final MemberBean mb = (MemberBean) this.getChild(groupPosition,
				childPosition);
		String uName = mb.getuName();
		String account = mb.getAccount();
		// An account such as "alice@host" is shown as "alice".
		if (account.contains("@")) {
			String[] temp = account.split("@");
			account = temp[0];
		}
		// The display name falls back to the trimmed account when uName is empty.
		cHolder.tvName.setText(StringUtils.isEmptyAddNull(uName) ? account
				: uName);
		cHolder.tvAccount.setText(account);
		BitmapUtils.displayImage2Circle(cHolder.ivHead, mb.getAvatar(), listener, options);
		Log.d(TAG, "------------------mb=" + mb.toString());
		convertView.setTag(R.id.tab_friends_child_item_rl, mb);
		// A final copy is needed so the click listener can reach this row's toggle.
		final ViewChildHolder holder = cHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle state is read before it is flipped: a row that was checked gets
				// unchecked and its member removed, and an unchecked row gets checked and its
				// member added.
				boolean check = holder.toggleButton.isChecked();
				holder.toggleButton.setChecked(!check);
				if (check) {//文本为checked
					// Removal relies on MemberBean.equals, while rebinding below compares
					// accounts.
					memberBeansSelected.remove(mb);
					updateUICallBack.deleteImageView(mb);
				} else {
					memberBeansSelected.add(mb); 
					updateUICallBack.addImageView(mb);
				}
			}
		});
		
		/*
		 * 灰色图标ivStatusGray添加状态
		 */
		cHolder.ivStatusGray.setVisibility(View.INVISIBLE);
        // The row is reset to enabled first, because a recycled view may come from a disabled row.
        convertView.setFocusable(true);  
        convertView.setEnabled(true);  
        convertView.setClickable(true);  
        // A matching account shows the grey marker and disables the row, so taps on it do nothing.
        for (MemberBean memberBean : labelMemberBeans) {
        	if (memberBean.getAccount().equals(mb.getAccount())) {  
        		cHolder.ivStatusGray.setVisibility(View.VISIBLE);
        		convertView.setFocusable(false);  
                convertView.setEnabled(false);  
                convertView.setClickable(false);  
			}
		}
        //选择Memberbeans
        cHolder.toggleButton.setChecked(false);
        // The checked state is restored from the picked list by account, so scrolling does not
        // lose a selection.
        for (MemberBean memberBean : memberBeansSelected) {
        	if (memberBean.getAccount().equals(mb.getAccount())) {  
        		cHolder.toggleButton.setChecked(true);
			}
		}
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

		// There is no holder here; the name view is looked up on every bind.
		if (contentView == null) {

			contentView = inflater.inflate(R.layout.friend_group_item, null);
			contentView.setClickable(true);
		}
		TextView textView = (TextView) contentView.findViewById(R.id.name);
		// The header letter comes from the real name of the group's first member.
		textView.setText(this.assort.getFirstChar(((MemberBean) this.assort
				.getHashList().getValueIndex(group, 0)).getRealName()));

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
	 * Exposes the grouping so callers can turn an index-bar letter into a group position.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}

	/**
	 * 子节点显示内容
	 */
	private final class ViewChildHolder {
		public ImageView ivHead;// 头像
		public TextView tvName; // 名字
		public TextView tvAccount;// 账号
		private ToggleButton toggleButton;//选择按钮
		/**
		 * Visible only for members found in labelMemberBeans.
		 */
		public ImageView ivStatusGray;
	}

	/**
	 * Called on every row tap without a null check, so it has to be set before the list can be
	 * used.
	 */
	private UpdateUICallBack updateUICallBack;

	public void setUpdateUICallBack(UpdateUICallBack updateUICallBack) {
		this.updateUICallBack = updateUICallBack;
	}

	/**
	 * addImageView is called after a member is picked and deleteImageView after one is unpicked.
	 */
	public interface UpdateUICallBack {
		public void addImageView(MemberBean memberBean);

		public void deleteImageView(MemberBean memberBean);
	}

}
