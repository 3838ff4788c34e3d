/*
 * Shows the members that CzingDBDAO.loadFollowersByPage returns for the argument "1" in a
 * letter-grouped, fully expanded list with a side index, under its own title and empty-list text.
 * The list is read once while onCreate runs. A pull-down refresh queues a CloudServiceRunnable on
 * the thread pool, and the database is only read again when a CONTRACT_GET command arrives on the
 * EventBus; that handler also closes the refresh header. Dragging on the index scrolls to the
 * letter's group and shows the letter in a centered popup, which is dismissed on release and in
 * onStop.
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

public class FansActivity extends BaseFragmentActivity implements
		View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

	private static final String TAG = "AttentionActivity";

	private ImageButton mBack;
	private TextView mNoData;
	private TextView title;
	private TextView tvFocusTip;

	private BGARefreshLayout mRefreshLayout;

	private PinyinAdapter adapter;

	private ExpandableListView eListView;

	private AssortView assortView;

	/**
	 * Static and shared by every FansActivity instance; it is null whenever no index drag is in
	 * progress.
	 */
	public static PopupWindow popupWindow;

	private EventBus eventBus;

	private int pageSize = 100;
	/**
	 * Duplicate members, as judged by MemberBean.equals, appear only once because this is a set.
	 */
	private Set<MemberBean> names = new HashSet<MemberBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_users);
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		initView();
	}

	/**
	 * Runs on the main thread. Any command other than CONTRACT_GET is ignored and does not end the
	 * refresh.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands) {
		case CONTRACT_GET:

			List<MemberBean> fansList = CzingDBDAO.loadFollowersByPage(
					pageSize, 0, "1");

			// On a null result the old list stays; names is replaced whenever rows come back, even
			// none.
			if (fansList != null) {
				names.clear();
				names.addAll(fansList);
				freshUI();
				if (names.size() <= 0) {
					mNoData.setVisibility(View.VISIBLE);
				} else{
					mNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			// This runs whether or not the query returned data, so a failed reload still stops the
			// spinner.
			mRefreshLayout.endRefreshing();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the default EventBus would keep a reference to the destroyed activity and
		// keep delivering commands to it.
		eventBus.unregister(this);
	}

	private void initView() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.contract_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(false);

		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_fans_nodata));
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.address_book_homeschool_label));
		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);

		List<MemberBean> fansList = CzingDBDAO.loadFollowersByPage(pageSize, 0,
				"1");

		// This read happens synchronously during onCreate, before any refresh; if the result is
		// empty the no-data text is made visible.
		names.addAll(fansList);
		freshUI();
		if (names.size() <= 0) {
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Replaces the adapter rather than refreshing it, expands every group, and attaches a new
	 * index listener whose popup layout is inflated once per listener.
	 */
	private void freshUI() {

		adapter = new PinyinAdapter(this, names, false);

		eListView.setAdapter(adapter);

		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			eListView.expandGroup(i);
		}

		assortView
				.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
					View layoutView = LayoutInflater.from(FansActivity.this)
							.inflate(R.layout.alert_dialog_menu_layout, null);
					TextView text = (TextView) layoutView
							.findViewById(R.id.content);

					@Override
					public void onTouchAssortUP() {
						if (popupWindow != null)
							popupWindow.dismiss();
						popupWindow = null;
					}

					@Override
					public void onTouchAssortListener(String str) {
						// The index of the letter's key in the adapter's hash list doubles as the
						// group position; -1 means there is no group for that letter, so no scroll
						// happens.
						int index = adapter.getAssort().getHashList()
								.indexOfKey(str);
						System.out.println("#####" + index);
						if (index != -1) {
							eListView.setSelectedGroup(index);
						}
						// An existing popup only gets its text replaced. Otherwise a non-focusable
						// 200 by 200 pixel popup is created and centered on the decor view.
						if (popupWindow != null) {
							text.setText(str);
						} else {
							popupWindow = new PopupWindow(layoutView, 200, 200,
									false);
							popupWindow.showAtLocation(getWindow()
									.getDecorView(), Gravity.CENTER, 0, 0);
						}
						Log.d(TAG, "-----------------str---------------=" + str);
						text.setText(str);
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here keeps a popup from staying on screen after the activity is no longer
		// visible.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout arg0) {
		UserBean user = EleduApplication.getInstance().getUserBean();
		ThreadPoolManager.getInstance().addAsyncTask(
				new CloudServiceRunnable(this, user.getAccount()));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout arg0) {
		return false;
	}

}
