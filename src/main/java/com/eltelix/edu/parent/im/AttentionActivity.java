/*
 * Shows the members returned by CzingDBDAO.loadFollowersByPage with the argument "0" as an
 * expandable list grouped by letter, with a side index. initView loads the list once while
 * onCreate runs and builds the adapter through freshUI. A pull-down refresh submits a
 * CloudServiceRunnable to the thread pool. The list is only reloaded from the database when a
 * CONTRACT_GET command arrives on the EventBus, and that handler also ends the refresh animation.
 * Dragging on the side index scrolls to the matching group and shows the touched letter in a
 * centered popup.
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

public class AttentionActivity extends BaseFragmentActivity implements
		View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate
{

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
	 * Static, so every instance of this class shares one popup reference; both onStop and the
	 * index listener set it back to null after dismissing it.
	 */
	public static PopupWindow popupWindow;

	private EventBus eventBus;
	
	private int pageSize = 100;
	/**
	 * A HashSet, so members that are equal under MemberBean.equals collapse into a single row.
	 */
	private Set<MemberBean> names = new HashSet<MemberBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_users);
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		initView();
	}


	/**
	 * EventBus calls this on the main thread for each posted IM_COMMANDS value. Only CONTRACT_GET
	 * is handled, and endRefreshing runs even when the query returns null, so the refresh header
	 * is closed either way.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands)
	{
		Log.i(TAG, "--------------commands--------------" + commands);
		switch (commands)
		{
		case CONTRACT_GET:
			
			List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0 , "0");

			// A null result leaves the previous list on screen; an empty one clears it.
			if (focusList != null)
			{
				names.clear();
				names.addAll(focusList);
				freshUI();
				if(names.size()<=0)
				{
					mNoData.setVisibility(View.VISIBLE);
				}else{
					mNoData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			mRefreshLayout.endRefreshing();
			break;
		}
	}

	/**
	 * Builds a new adapter on every call instead of updating the old one, then expands each group
	 * so no letter section starts collapsed. It also installs a new index listener each time.
	 */
	private void freshUI()
	{
		
		adapter = new PinyinAdapter(this, names, false);

		eListView.setAdapter(adapter);

		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++)
		{
			eListView.expandGroup(i);
		}

		assortView
				.setOnTouchAssortListener(new AssortView.OnTouchAssortListener()
				{
					View layoutView = LayoutInflater.from(AttentionActivity.this)
							.inflate(R.layout.alert_dialog_menu_layout, null);
					TextView text = (TextView) layoutView
							.findViewById(R.id.content);

					@Override
					public void onTouchAssortUP()
					{
						if (popupWindow != null)
							popupWindow.dismiss();
						popupWindow = null;
					}

					@Override
					public void onTouchAssortListener(String str)
					{
						// The position of the touched letter's key in the adapter's hash list is
						// used as the group position; -1 means that letter has no entry, so the
						// list does not move.
						int index = adapter.getAssort().getHashList()
								.indexOfKey(str);
						System.out.println("#####" + index);
						if (index != -1)
						{
							eListView.setSelectedGroup(index);
						}
						if (popupWindow != null)
						{
							text.setText(str);
						} else
						{
							// The first touch of a drag creates a 200 by 200 pixel, non-focusable
							// popup centered on the window. Later moves only change its text until
							// onTouchAssortUP sets it back to null.
							popupWindow = new PopupWindow(layoutView, 200, 200,false);
							popupWindow.showAtLocation(getWindow()
									.getDecorView(), Gravity.CENTER, 0, 0);
						}
						Log.d(TAG, "-----------------str---------------="+str);
						text.setText(str);
					}
				});
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
		// Setting the field to null here means the next drag builds a new popup instead of reusing
		// a dismissed one.
		popupWindow = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering drops the bus's reference to this activity, so no CONTRACT_GET is
		// delivered after it is destroyed.
		eventBus.unregister(this);
	}

	private void initView()
	{
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.contract_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		// Together with onBGARefreshLayoutBeginLoadingMore returning false, this leaves only
		// pull-down refresh.
		mRefreshLayout.setIsShowLoadingMoreView(false);

		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mNoData = (TextView) findViewById(R.id.contract_friends_nodata);
		mNoData.setText(getString(R.string.contract_friend_attention_nodata));

		eListView = (ExpandableListView) findViewById(R.id.elist);
		eListView.setDivider(null);
		assortView = (AssortView) findViewById(R.id.assort);

		List<MemberBean> focusList = CzingDBDAO.loadFollowersByPage(pageSize, 0 , "0");

		names.addAll(focusList);
		freshUI();
		// The no-data text is only shown when the load comes back empty; otherwise its visibility
		// stays as the layout defines it.
		if(names.size()<=0)
		{
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout arg0)
	{
		UserBean user = EleduApplication.getInstance().getUserBean();
		// Passes the account of the application's current UserBean. The refresh indicator keeps
		// spinning until a CONTRACT_GET event reaches endRefreshing.
		ThreadPoolManager.getInstance().addAsyncTask(
				new CloudServiceRunnable(this, user.getAccount()));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout arg0)
	{
		return false;
	}

}
