/*
 * Lets the user pick friends from the letter-grouped contact list to form a new label, then opens
 * FriendLabelSaveActivity with the picks. initView submits a ContractRunnable to fill contractMap
 * and starts a 30 ms timer that animates the progress ring until 99. The CONTRACT_UPDATE_UI event
 * flattens the map into names, rebuilds the adapter and hides the loading view. The adapter
 * reports checks and unchecks through addImageView and deleteImageView, which keep memberBeans and
 * the avatar strip in step.
 */
package com.eltelix.edu.parent.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetec.ssortview.AssortView;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.adapter.FriendGroupCreateAdapter;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.ContractRunnable;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.util.BitmapUtils;
import com.eltelix.edu.parent.main.util.ScreenUtil;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 
 * <p>类名: 		FriendLabelCreateActivity
 * <p>描述: 		标签添加好友
 */
public class FriendLabelCreateActivity extends BaseFragmentActivity implements View.OnClickListener,FriendGroupCreateAdapter.UpdateUICallBack{
	
	private static final String TAG = FriendLabelCreateActivity.class.getSimpleName();
	
	/**
	 * Sorted by key as a TreeMap; filled by the ContractRunnable submitted in initView and read by
	 * iteratorMap once CONTRACT_UPDATE_UI arrives.
	 */
	private Map<String, List<MemberBean>> contractMap = new TreeMap<String, List<MemberBean>>();
	private AssortView assortView;
	private ExpandableListView eListView;
	
	/** 返回 */
	private ImageButton mBack;
	/** 添加 */
	private Button mCreate;
	/** 数据提示（无好友数据） */
	private TextView mNoData;
	/** 进度条布局 */
	private LinearLayout mLoading;
	/** 进度条 */
	private CircleProgress mCircleProgress;
	
	private int progress;
	
	private EventBus eventBus;
	
	private LinearLayout linearLayout;
	private FriendGroupCreateAdapter adapter;
	
	/**
	 * Members picked on this screen, in pick order; this list is what the confirm button passes to
	 * the save screen.
	 */
	private List<MemberBean> memberBeans;
	
	private ImageLoadingListener listener;
	
	/**
	 * The EventBus is registered before initView submits the contact load, so the update event can
	 * reach this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_friend_group_create);
		eventBus=EventBus.getDefault();
		eventBus.register(this);
		initView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		eventBus.unregister(this);
		// timer is set in initView, which onCreate always calls; removeMessages then drops any
		// tick still queued for the handler.
		timer.cancel();
		handler.removeMessages(1);
	}
	
	private void initView() {
		memberBeans = new ArrayList<MemberBean>();
		mBack = (ImageButton) findViewById(R.id.back);
		mCreate = (Button) findViewById(R.id.more);
		mBack.setOnClickListener(this);
		mCreate.setOnClickListener(this);
		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_nodata));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		mLoading = (LinearLayout) findViewById(R.id.openclass_ll_loading);
		mLoading.setVisibility(View.VISIBLE);
		mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
		linearLayout = (LinearLayout) findViewById(R.id.friend_add_count);
		// Completion is signalled by CONTRACT_UPDATE_UI on the EventBus, handled in
		// onEventMainThread.
		ThreadPoolManager.getInstance().addSingleAsyncTask(new ContractRunnable(contractMap,1));
		timerTask = new TimerTask(){
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		// Fires at once and every 30 ms; each run only posts message 1 so the progress view is
		// changed by the handler, not on the timer thread.
		timer.schedule(timerTask, 0, 30);
	}
	
	/**
	 * 
	   * 描述 动态更新好友列表
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands) {
		case CONTRACT_UPDATE_UI:
			if (contractMap != null) {
				// names is rebuilt inside freshUI, so the empty-data check below reflects this
				// update.
				freshUI();
				//提示数据
				if(names.size()<=0){
					mNoData.setVisibility(View.VISIBLE);
				}else{
					mNoData.setVisibility(View.GONE);
				}
			}
			// The loading view is hidden whenever this event arrives, even if the map is null.
			if (mLoading != null) {
				mLoading.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	private TimerTask timerTask;
	private Timer timer;
	PopupWindow popupWindow;
	/**
	 * A HashSet, so a member appearing under several keys is kept once by MemberBean equality.
	 */
	private Set<MemberBean> names = new HashSet<MemberBean>();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
	
	/**
	 * 刷新列表
	 */
	private void freshUI() {
		iteratorMap();
		// Rebuilt on every refresh, with no existing members passed, since the label is new.
		adapter = new FriendGroupCreateAdapter(this,names);
		adapter.setUpdateUICallBack(this);
		eListView.setAdapter(adapter);
		// 将所有组展开
		int groupCount = adapter.getGroupCount();
		// Every group is expanded so the index bar only needs to scroll to a group.
		for (int i = 0; i < groupCount; i++) {
			eListView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			
			// Inflated once per listener, so every touch reuses the same popup content.
			View layoutView = LayoutInflater.from(FriendLabelCreateActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView)layoutView.findViewById(R.id.content);
			
			@Override
			public void onTouchAssortListener(String str) {
				// -1 means the touched letter has no group, so the list is not moved.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####" + index);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				// The popup is created and shown only on the first touch of a gesture; later moves
				// just update its text.
				if(popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 200,
							200, false);
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				Log.d(TAG,"-----------------str---------------="+str);
				text.setText(str);
			}
			
			@Override
			public void onTouchAssortUP() {
				// Nulling the field lets the next gesture create a new popup.
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				popupWindow = null;
			}
		});
	}
	/**
	 * 
	   * 描述 封装Map数据
	 */
	private void iteratorMap(){
		// Cleared first so each update rebuilds the set rather than growing it.
		names.clear();
		Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap.entrySet().iterator();
		if (iter.hasNext()) {
			while (iter.hasNext()) {
				Map.Entry<String, List<MemberBean>> entry = iter.next();
				@SuppressWarnings("unused")
				String key = entry.getKey();
				List<MemberBean> val = entry.getValue();
				for(MemberBean memberBean : val) {
					// An empty name falls back to the account text before '@', e.g. abc@host gives
					// abc; the bean is changed in place.
					if(StringUtils.isEmptyAddNull(memberBean.getuName())){
						memberBean.setuName(memberBean.getAccount().split("@")[0]);
					}
					names.add(memberBean);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// With nothing picked a toast is shown and no screen is opened.
			if(memberBeans.size()<=0){
				Toast.makeText(this, getString(R.string.contract_friend_group_member_selecter), Toast.LENGTH_LONG).show();
				return;
			}
			// Unlike a result-returning screen, this starts the save screen and stays on the back
			// stack behind it.
			Intent intent = new Intent(this,FriendLabelSaveActivity.class);
			intent.putExtra("memberBeans", (Serializable) memberBeans);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void addImageView(MemberBean memberBean) {
		// The bean is stored as the view's tag so the tap handler below can remove the same
		// member.
		memberBeans.add(memberBean);
		ImageView imageView = new ImageView(this);
		imageView.setTag(memberBean);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linearLayout.removeView(v);
				// Removal uses the tagged bean, so the avatar and its entry in memberBeans go
				// together.
				memberBeans.remove(v.getTag());
			}
		});
		// 35 dp square avatars with a 10 px left gap.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 35), ScreenUtil.dip2px(this, 35));
		layoutParams.leftMargin=10;
		BitmapUtils.displayImage2Circle(imageView, memberBean.getAvatar(), listener, options);
		linearLayout.addView(imageView, layoutParams);
	}
	@Override
	public void deleteImageView(MemberBean memberBean) {
		int count = linearLayout.getChildCount();
		for(int i=0;i<count;i++){
			View view = linearLayout.getChildAt(i);
			// Reference match, so only the exact bean passed to addImageView is removed.
			if(view instanceof ImageView && view.getTag() == memberBean){
				linearLayout.removeViewAt(i);
				memberBeans.remove(memberBean);
			}
		}
		
	}
	
	/**
	 * 进度条
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress = mCircleProgress.getProgress();
				// Both the task and the Timer are cancelled at 99, ending the tick thread before
				// onDestroy; from 0 that is 99 ticks of 30 ms, about 3 seconds.
				if (progress == 99){
					timerTask.cancel();
					timer.cancel();
				}else{
					progress +=1;
					mCircleProgress.setProgress(progress);
				}
				break;

			default:
				break;
			}
		}
		
	};
}
