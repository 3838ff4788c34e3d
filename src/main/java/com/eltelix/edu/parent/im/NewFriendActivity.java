/*
 * Lists the friend requests stored in the local database and lets the user delete one by
 * long-pressing it, or clear them all, each after a confirmation dialog. On creation it registers
 * with the default EventBus, zeroes the unread counter of the recent-chat row with imageId "-2"
 * and posts UPDATERECENTMESSAGE_RESULT, and only then inflates the views. Requests are read with
 * CzingDBDAO.queryNewFriend into one list that is handed to the adapter. Every deletion, and every
 * UPDATENEWFRIEND event, refills that list from the database and redraws it.
 */
package com.eltelix.edu.parent.im;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.adapter.NewFriendAdapter;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.model.NewFriendBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewFriendActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ImageButton mBack;
	private TextView dellete;
	private EventBus eventBus;
	private ListView newFriends;
	private NewFriendAdapter newFriendAdapter;
	/**
	 * This is the list object passed to the adapter in init, and refreshes refill it in place
	 * instead of replacing it, so the adapter's reference stays the one being updated.
	 */
	private List<NewFriendBean> newFriendBeanList;
	private TextView noData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		// updateRecent runs before init because it touches only the database and the bus, not any
		// view.
		updateRecent();
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
	/**
	 * EventBus calls this on the main thread for each posted IM_COMMANDS value. Only
	 * UPDATENEWFRIEND, a newly arrived request, triggers a reload, and every other command is
	 * ignored.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS command) {
		switch (command) {
		case UPDATENEWFRIEND:{//新增加好友消息
			notifyData();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void notifyData() {
		// The list is null until init has loaded it, and in that case there is nothing to refresh
		// yet.
		if(newFriendBeanList != null){
			newFriendBeanList.clear();
			newFriendBeanList.addAll(CzingDBDAO.queryNewFriend());
			newFriendAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Builds a centred placeholder text, adds it to the ListView's parent and registers it as the
	 * list's empty view, so the ListView shows it in place of the rows whenever the adapter is
	 * empty.
	 */
	private void setNoData(){
			noData = new TextView(this);
			noData.setText("暂无好友申请");
			noData.setTextSize(30);
			noData.setTextColor(getResources().getColor(R.color.main_tab_normal_color));
			noData.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			par.addRule(RelativeLayout.CENTER_IN_PARENT);
			noData.setLayoutParams(par);
			noData.setVisibility(View.GONE);
			((ViewGroup)newFriends.getParent()).addView(noData);
			// This needs newFriends already found in the layout, which is why init calls setNoData
			// only after the list is set up.
			newFriends.setEmptyView(noData);
		
	}
	private void updateRecent(){
		ContentValues values = new ContentValues();
		// Sets the unread count of the recent-chat row whose imageId is "-2" to 0 each time this
		// screen opens. The posted event then lets subscribers redraw the recent list.
		values.put(DataBaseHelper.recentCloums.countNum, 0);
		CzingDBDAO.update("recent",
				values, "imageId=?",
				new String[] { "-2" });
		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
	}
	private void init() {
		setContentView(R.layout.activity_newfriend);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		dellete = (TextView) findViewById(R.id.newfriend_delete);
		dellete.setOnClickListener(this);
		newFriendBeanList = CzingDBDAO.queryNewFriend();
		newFriends = (ListView) findViewById(R.id.newfriend_list);
		newFriendAdapter = new NewFriendAdapter(newFriendBeanList, this);
		newFriends.setAdapter(newFriendAdapter);
		setNoData();
		//长按删除一条
				newFriends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// The position is kept for the dialog callback, which runs later, only
						// when the user confirms.
						final int p = position;
						View customView = View.inflate(NewFriendActivity.this, R.layout.service_dialog, null);
						  TextView tv = (TextView) customView.findViewById(R.id.vedio_comment_question_content);
						  tv.setText("确定删除好友申请吗？");
						  new MaterialDialog.Builder(NewFriendActivity.this)
						    .title(NewFriendActivity.this.getString(R.string.prompt))
						    .positiveText(NewFriendActivity.this.getString(R.string.notification_delete_sure))
						    .positiveColor(NewFriendActivity.this.getResources().getColor(R.color.openclass_condition_font))
						    .negativeText(NewFriendActivity.this.getString(R.string.notification_delete_cancel))
						    .negativeColor(NewFriendActivity.this.getResources().getColor(R.color.openclass_condition_font))
						    .customView(customView, false)
						    .callback(new MaterialDialog.ButtonCallback() {
						      @Override
						      public void onPositive(MaterialDialog dialog) {
						    	  // Deletes every friendsRequest row whose uid matches the pressed
						    	  // item, then rebuilds the whole list from the database instead
						    	  // of removing one entry locally.
						    	  CzingDBDAO.delete("friendsRequest",
										"uid=?", new String[]{newFriendBeanList.get(p).getUid()});
						        notifyData();
						      }
						      @Override
						      public void onNegative(MaterialDialog dialog) {
						      }
						      
						    })
						    .show();
						return false;
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:{
			this.finish();
		}
			break;
		case R.id.newfriend_delete:{//清空
			View customView = View.inflate(this, R.layout.service_dialog, null);
			  TextView tv = (TextView) customView.findViewById(R.id.vedio_comment_question_content);
			  tv.setText("确定清空好友申请吗？");
			  new MaterialDialog.Builder(this)
			    .title(this.getString(R.string.prompt))
			    .positiveText(this.getString(R.string.notification_delete_sure))
			    .positiveColor(this.getResources().getColor(R.color.openclass_condition_font))
			    .negativeText(this.getString(R.string.notification_delete_cancel))
			    .negativeColor(this.getResources().getColor(R.color.openclass_condition_font))
			    .customView(customView, false)
			    .callback(new MaterialDialog.ButtonCallback() {
			      @Override
			      public void onPositive(MaterialDialog dialog) {
			    	  // Empties the whole friendsRequest table, so the reload yields no rows and
			    	  // the empty view appears.
			    	  CzingDBDAO.deleteAll("friendsRequest");
			    	  notifyData();
			      }
			      @Override
			      public void onNegative(MaterialDialog dialog) {
			      }
			      
			    })
			    .show();
		}
			break;
		default:
			break;
		}
	}
}
