/*
 * Shows followers from the local database as an expandable list grouped by pinyin letter, with a
 * side index bar for jumping between groups. The list starts from one page read by
 * CzingDBDAO.loadFollowersByPage with the argument "2". Pull-to-refresh hands a
 * CloudServiceRunnable to the thread pool, and the list reloads only when an
 * IM_COMMANDS.CONTRACT_GET event reaches onEventMainThread. Every load fills the shared names set
 * and calls freshUI, which builds a new PinyinAdapter and expands all groups. The letter popup is
 * static, so every instance shares it; it is cleared on touch-up and in onStop.
 */
package com.eltelix.edu.parent.im;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.dordetec.ssortview.AssortView;
import com.dordetec.ssortview.PinyinAdapter;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.CloudServiceRunnable;
import com.eltelix.edu.parent.main.BaseFragmentActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisitorActivity extends BaseFragmentActivity implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate{

	/**
	 * Row limit for both the first load and each reload; both calls use offset 0, so only the
	 * first 100 rows are ever shown.
	 */
	private int pageSize=100;
	
    private TextView title;
	private AssortView assortView;
	/**
	 * Created lazily by the index bar listener and set back to null whenever it is dismissed, so a
	 * non-null value means a popup is showing.
	 */
	public static PopupWindow popupWindow;
	private PinyinAdapter adapter;
	private ExpandableListView eListView;
	private ImageButton mBack;
	private BGARefreshLayout mRefreshLayout;
	private TextView mNoData;
	
	private static final String TAG="AttentionActivity";
	
	/*好友初始化成员变量*/
	private Set<MemberBean> names = new HashSet<MemberBean>();
	private TextView tvFollowerTip;// 关注者人数
	private EventBus eventBus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_users);
		
		eventBus=EventBus.getDefault();
		// Registering here lets onEventMainThread receive reload commands; onDestroy unregisters
		// so the bus no longer holds this activity.
		eventBus.register(this);
		
		// Must run after setContentView, because initView finds its views in that layout.
		initView();
	}
	
	/**
	 * EventBus 更新联系人列表
	 * @param commands
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands){
		Log.i(TAG, "--------------commands--------------"+commands);
		// Only CONTRACT_GET does anything; any other command is logged and ignored.
		switch (commands) {
		case CONTRACT_GET:
			// Reloads the first page: offset 0, up to pageSize (100) rows. A null result
			// leaves the current list as it is.
			List<MemberBean> visitorList =CzingDBDAO.loadFollowersByPage(pageSize,0, "2");
			if(visitorList!=null){
				// Clearing first makes the reload replace the old contents rather than merge with
				// them; the HashSet still drops entries that MemberBean.equals treats as
				// duplicates.
				names.clear();
				names.addAll(visitorList);
				// freshUI installs a new adapter, so the notifyDataSetChanged call below acts on
				// that new adapter.
				freshUI();
				if (names.size() <= 0) {
					mNoData.setVisibility(View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			// Runs even when the query returns null, so the refresh spinner always stops once this
			// event arrives.
			mRefreshLayout.endRefreshing();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
	private void initView() {
		mRefreshLayout =(BGARefreshLayout)findViewById(R.id.contract_refresh);
		// With this activity as delegate, a pull-down calls onBGARefreshLayoutBeginRefreshing.
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
 		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		// Loading more is turned off, which matches onBGARefreshLayoutBeginLoadingMore always
		// returning false.
		mRefreshLayout.setIsShowLoadingMoreView(false);
		
		
		mBack =(ImageButton)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.address_book_class_label));
		
		mNoData =(TextView)findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_visitor_nodata));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);

		//数据库读取好友列表
	    List<MemberBean> visitorList =CzingDBDAO.loadFollowersByPage(pageSize,0, "2");

		names.addAll(visitorList);
	
		freshUI();
		// Here the empty view is only made visible, never hidden; hiding it happens in the
		// CONTRACT_GET handler.
		if (names.size() <= 0) {
			mNoData.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the activity.
		switch (v.getId()) {
		 case R.id.back:
			 finish();
			 break;

		}
	}
	
	/**
	 * 更新UI
	 */
	private void freshUI() {

		// A new adapter is built on each call over the same names set, so the list shows whatever
		// the set holds at that moment.
		adapter = new PinyinAdapter(this, names,false);
		eListView.setAdapter(adapter);
		// 展开所有group
		int groupCount = adapter.getGroupCount();
		// Every group is expanded, so the list reads as one continuous A–Z list with letter
		// headers.
		for (int i = 0; i < groupCount; i++) {
			eListView.expandGroup(i);
		}
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// The popup layout is inflated once per listener and reused each time a popup is
			// created.
			View layoutView = LayoutInflater.from(VisitorActivity.this)
					.inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			public void onTouchAssortUP() {

				// Lifting the finger dismisses the popup and clears the static reference, so the
				// next touch creates a new popup.
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;

			}

			public void onTouchAssortListener(String str) {

				// Turns the touched letter into a group position; -1 means no group has that
				// letter, so the list does not scroll.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				System.out.println("#####" + index);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}

				// An open popup is reused and only its text changes; otherwise a non-focusable
				// 200×200 popup is centred over the window.
				if (popupWindow != null) {
					text.setText(str);
				} else {

					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					popupWindow.showAtLocation(
							getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				Log.d(TAG, "-----------------str---------------="+str);
				text.setText(str);

			}
		});
	
	}
	@Override
	public void onStop() {

		super.onStop();
		// Dismissing the popup when the activity stops keeps it from outliving the visible window.
		if (popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;

	}
	
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    	 // The list is not refreshed here: endRefreshing is called only in the CONTRACT_GET
    	 // handler, so the spinner keeps running until that event arrives.
    	 UserBean ub =EleduApplication.getInstance().getUserBean();
    	 ThreadPoolManager.getInstance().addAsyncTask(new CloudServiceRunnable(VisitorActivity.this,ub.getAccount()));	
	}
	
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false means no load-more is started; this screen never loads further pages.
		return false;
	}
}
