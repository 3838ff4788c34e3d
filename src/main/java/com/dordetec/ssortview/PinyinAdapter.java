/*
 * Shows members in an expandable list with one group per initial computed by AssortPinyinList. The
 * constructor stores the given set, files every member with a non-empty real name into the hash
 * list, then sorts the group keys and each group's members. After that, every group and child
 * lookup reads that prepared list by index. Child rows show avatar, name and account, and a click
 * opens a chat. When flag is set, a long click offers a delete confirmation that posts the member
 * on the default EventBus.
 */
package com.dordetec.ssortview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PinyinAdapter extends BaseExpandableListAdapter {
	private static final String TAG = PinyinAdapter.class.getSimpleName();
	private ImageLoadingListener listener;
	private Context context;
	private LayoutInflater inflater;
	private Set<MemberBean> members;
	/**
	 * Owns the grouped, sorted data that every index-based override below reads.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	// 自定义的比较器
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LanguageComparator_Object objectSort = new LanguageComparator_Object();
	/**
	 * Enables the delete dialog on long-clicking a child row.
	 */
	private boolean flag;

	/**
	 * Avatars are stretched to fit the view and cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).build();

	public PinyinAdapter(Context context, Set<MemberBean> members,boolean flag) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.flag=flag;
		this.members = members;

		// A null set becomes empty, which leaves zero groups.
		if (this.members == null) {
			this.members = new HashSet<MemberBean>();
		}

		// 排序(实际要实现A-Z的排序顺序,交给HASHLIST类)
		sort();
	}

	/**
	 * 排序(实际要实现A-Z的排序顺序,交给HASHLIST类)
	 */
	private void sort() {
		// 分组
		for (MemberBean member : this.members) {
            // 分组
			if (!StringUtils.isEmptyAddNull(member.getRealName())) {
        	// Members with a null or empty real name are skipped, because getFirstChar reads the
        	// name's first character and would fail on an empty string.
        	assort.getHashList().add(member);
			}
        }
		
		// 【重要】将字母按序排列
		assort.getHashList().sortKeyComparator(cnSort);

		// 【重要】将组员按序排列(同字母组)
		int length = assort.getHashList().size();
		// Each group's list is sorted in place, so the child positions later passed to getChild
		// follow objectSort's order.
		for (int i = 0; i < length; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i),objectSort);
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
		ViewChildHolder cHolder;
		View view = convertView;

		// Rows are recycled: a new row looks its views up once and keeps them in the tag, while a
		// reused row reads them back.
		if (view == null) {

			cHolder = new ViewChildHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.contract_member_childitem, parent, false);
			cHolder.ivHead = (ImageView) view
					.findViewById(R.id.contract_child_img);
			cHolder.tvName = (TextView) view
					.findViewById(R.id.contract_child_name);
			cHolder.tvAccount = (TextView) view
					.findViewById(R.id.contract_child_account);

			view.setTag(cHolder);

		} else {
			cHolder = (ViewChildHolder) view.getTag();
		}

		final MemberBean mb = (MemberBean) getChild(groupPosition, childPosition);
		final String uName = mb.getuName();
		String account = mb.getAccount();
		String realName = mb.getRealName();
		// Only the part before the first '@' is shown, so "li@host" becomes "li".
		if (account.contains("@")) {
			account = account.split("@")[0];
		}

		// An empty real name or user name falls back to the shortened account.
		cHolder.tvName.setText((StringUtils.isEmptyAddNull(realName) ? account : realName));
		cHolder.tvAccount
				.setText((StringUtils.isEmptyAddNull(uName) ? account : uName));
		BitmapUtils.displayImage2Circle(cHolder.ivHead,mb.getAvatar(),listener, options);
		Log.d(TAG,"------------------mb="+mb.toString());
		// The member is stored on the row under its own key, so the click listener reads whichever
		// member the recycled row currently shows.
		view.setTag(R.id.tab_friends_child_item_rl, mb);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberBean mb = (MemberBean) v.getTag(R.id.tab_friends_child_item_rl);
				Intent i = new Intent(context,ChatActivity.class);
				i.putExtra("type", 0);
				i.putExtra("memberBean", mb);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		// Confirming the dialog only posts this row's member on the default EventBus; nothing is
		// removed from the adapter here.
		if(flag){
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(context)
							.title("删除联系人")
							.content("是否从删除联系人？")
							.positiveText(context.getString(R.string.openclass_condition_sure))
							.negativeText(context.getString(R.string.openclass_cancel))
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									EventBus.getDefault().post(mb);
								}
							})
							.show();

					return true;
				}
			});
		}

		return view;
	}

	/**
	 * 所在位置组成员的数量
	 */
	@Override
	public int getChildrenCount(int group) {
		// Counts come from the same sorted hash list, so they match the positions getChild
		// accepts.
		return assort.getHashList().getValueListIndex(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return assort.getHashList().getValueListIndex(group);
	}

	/**
	 * 组的数量
	 */
	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.friend_group_item, null);
			contentView.setClickable(true);
		}

		TextView tv = (TextView) contentView.findViewById(R.id.name);
		// The header letter is recomputed from the group's first member rather than read from a
		// stored key, so every group is expected to hold at least one member.
		tv.setText(assort
				.getFirstChar(assort.getHashList().getValueIndex(groupPosition, 0).getRealName()));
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

	public AssortPinyinList getAssort() {
		return assort;
	}

	/**
	 * Caches a child row's views so recycled rows skip findViewById.
	 */
	private final class ViewChildHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
}
