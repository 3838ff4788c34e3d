/*
 * Shows the recent-conversation list in a swipeable list inside a pull-to-refresh layout, with a
 * header that holds a search box and three connection tip banners. The list is refilled from
 * CzingDBDAO.queryRecent() when the view is created, on pull-down, and on an
 * UPDATERECENTMESSAGE_RESULT event. EventBus events and network-change callbacks decide which tip
 * banner is visible, using the isnetworkconnect flag that onNetChange sets. Tapping a row opens a
 * screen chosen by the item's avatar id. Tapping a tip starts a reconnect on a new thread through
 * run(). The EventBus and network-listener registrations made on creation are undone in onDestroy.
 */
package com.eltelix.edu.parent.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.ChatActivity;
import com.eltelix.edu.parent.im.NewFriendActivity;
import com.eltelix.edu.parent.im.SearchMessageActivity;
import com.eltelix.edu.parent.im.adapter.MessageAdapter;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.NewFriendRunnable;
import com.eltelix.edu.parent.im.task.ResendMessageRunnable;
import com.eltelix.edu.parent.im.task.RosterRunnable;
import com.eltelix.edu.parent.main.AttendanceActivity;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.NetBroadcastReceiver;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.model.AppAction;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.NewFriendBean;
import com.eltelix.edu.parent.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Runnable is implemented so that the tip-click handlers can pass this fragment to new
 * Thread(this), which runs the reconnect off the main thread.
 */
public class MessageFragment extends Fragment implements
		View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate,
		NetBroadcastReceiver.netEventHandler,
		Runnable {

	private BGARefreshLayout mRefreshLayout;
	private SwipeListView lvSwipe;
	/**
	 * The same list instance is handed to MessageAdapter. Every reload clears and refills it in
	 * place and then notifies the adapter, rather than assigning a new list.
	 */
	List<CzingMessageBean> msgList = new ArrayList<CzingMessageBean>();
	private MessageAdapter messageAdapter;
	private View vNetworkTip;
	private View vReloginTip;

	private View vEdgeoutTip;
	private TextView reconnect_tip;

	private Context mContext;
	private ImageView notificationIMG;

	private ImageLoadingListener listener;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true)
			.build();

	/**
	 * Request code for the search screen; onActivityResult only reacts to results carrying this
	 * code.
	 */
	public static final int SEARCHBACK = 100;

	private EventBus eventBus;

	private View searchBox;
	/**
	 * Upward offset of the outgoing slide, kept so the return slide in onActivityResult starts
	 * from the same position.
	 */
	private float y;
	private int height;

	/**
	 * Starts true and only onNetChange changes it. The connection-closed and conflict events read
	 * it to choose between a reconnect tip and the no-network tip.
	 */
	private boolean isnetworkconnect = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach the onEventMainThread
		// methods for the whole fragment lifetime, even while the view is destroyed.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mContext = getActivity();
		mRefreshLayout = (BGARefreshLayout) view
				.findViewById(R.id.electronicbook_refresh);

		mRefreshLayout.setDelegate(this);

		// The refresh header is built with the application context rather than the activity.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				EleduApplication.getInstance(), true);

		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		// Load-more is switched off here, and onBGARefreshLayoutBeginLoadingMore also declines it.
		mRefreshLayout.setIsShowLoadingMoreView(false);

		// 获取listview
		lvSwipe = (SwipeListView) view.findViewById(R.id.main_tab_message_lv);

		messageAdapter = new MessageAdapter(mContext, lvSwipe, msgList);

		RelativeLayout header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_header, null);

		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		lvSwipe.addHeaderView(header);

		lvSwipe.setAdapter(messageAdapter);

		//搜索框
		searchBox = header.findViewById(R.id.message_main_search);

		vNetworkTip = header.findViewById(R.id.message_main_network_tip);
		vReloginTip = header.findViewById(R.id.message_main_relogin_tip);

		vEdgeoutTip = header.findViewById(R.id.message_main_edgeout_tip);
		reconnect_tip = (TextView) header.findViewById(R.id.reconnect_tip);
		vNetworkTip.setOnClickListener(this);
		vReloginTip.setOnClickListener(this);
		vEdgeoutTip.setOnClickListener(this);

		searchBox.setOnClickListener(this);

		// 检查当前网络是否可用
		if (!NetworkHelper.isNetworkAvailable(getActivity())
				|| !NetworkHelper.checkNetState(getActivity())) {
			vNetworkTip.setVisibility(View.VISIBLE);
			vReloginTip.setVisibility(View.GONE);
			vEdgeoutTip.setVisibility(View.GONE);
		}

		lvSwipe.setSwipeListViewListener(new MSwipeListViewListener());
		initData();
		// Removing before adding keeps the fragment in the static listener list once, even when
		// the view is recreated and initView runs again.
		NetBroadcastReceiver.mListeners.remove(this);
		NetBroadcastReceiver.mListeners.add(this);
	}

	private void initData() {
		// This clears msgList before reloading it, as the refresh paths do.
		msgList.clear();
		msgList.addAll(CzingDBDAO.queryRecent());
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNetChange() {
		if (NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_NONE) {
			Log.i("onNetChange", "==NETWORN_NONE");
			isnetworkconnect = false;
			vNetworkTip.setVisibility(View.VISIBLE);
			vReloginTip.setVisibility(View.GONE);
			vEdgeoutTip.setVisibility(View.GONE);
		} else if (NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_MOBILE) {
			Log.i("onNetChange", "==NETWORN_MOBILE");
			vNetworkTip.setVisibility(View.GONE);
			isnetworkconnect = true;
			reconnect_tip.setVisibility(View.VISIBLE);
			CzingConnectionManager.getInstance().closeConnection();
			CzingConnectionManager.getInstance().reConnect();

		} else if (NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORK_WIFI) {
			Log.i("onNetChange", "==NETWORN_WIFI");
			vNetworkTip.setVisibility(View.GONE);
			isnetworkconnect = true;
			reconnect_tip.setVisibility(View.VISIBLE);
			CzingConnectionManager.getInstance().closeConnection();
			CzingConnectionManager.getInstance().reConnect();
		}
	}

	@Override
	public void run() {
		CzingConnectionManager.getInstance().reConnect();
	}

	class MSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);  //position变量为当前点击的位置，除不是头文件的位置一样，头文件第一个位置是0
			CzingMessageBean msgb = msgList.get(position - 1);
			Intent intent;
			// Negative avatar ids mark fixed entries that open web, friend or attendance screens;
			// -8 and -5 lead to the same homework action. Any other id opens ChatActivity with
			// type 1 and the tapped bean.
			switch (msgb.getAvatarId()) {
				case -9:  //系统消息
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("selecter", 31);
					startActivity(intent);
					break;
				case -8: //作业
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("action", AppAction.HOMEWORK);
					startActivity(intent);
					break;
				case -7: //考勤
					if("my".equals("my")){
						intent = new Intent(getActivity(), MainWebActivity.class);
						intent.putExtra("selecter", 8);
					}else{
						intent = new Intent(getActivity(), AttendanceActivity.class);
					}
					startActivity(intent);
					break;
				case -6: //成绩
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("action", AppAction.ACHEIEVEMENT);
					startActivity(intent);
					break;
				case -5: //作业
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("action", AppAction.HOMEWORK);
					startActivity(intent);
					break;
				case -4://班级通知
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("action", AppAction.CLASS_NOTICE);
					startActivity(intent);
					break;
				case -3: //平台通知
					intent = new Intent(getActivity(), MainWebActivity.class);
					intent.putExtra("action", AppAction.NOTICE_PLATFORM);
					startActivity(intent);
					break;
				case -2: //新的朋友
					intent = new Intent(getActivity(), NewFriendActivity.class);
					startActivity(intent);
					break;

				default:
					intent = new Intent();
					intent.putExtra("type", 1);
					intent.putExtra("messageBean", msgb);
					intent.setClass(getActivity(), ChatActivity.class);
					startActivity(intent);
					break;
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

		@Override
		public void onClickBackView(int position) {
			// Tapping a revealed back view closes every opened item and does nothing else.
			lvSwipe.closeOpenedItems();
		}
	}

	/**
	 * EventBus calls this on the main thread, so views and the adapter can be touched directly.
	 */
	public void onEventMainThread(ImCommonConstants.IM_COMMANDS cmds) {
		Log.e("onEventAsync````````", "onEventAsync" + cmds);
		switch (cmds) {
			case UPDATERECENTMESSAGE_RESULT:
				msgList.clear();
				msgList.addAll(CzingDBDAO.queryRecent());
				messageAdapter.notifyDataSetChanged();
				break;
			// With the network up, a conflict shows the edge-out tip so the user can tap it to
			// reconnect. Without network, the no-network tip is shown instead.
			case CONNECTIONCONFLICT:
				if (isnetworkconnect) {
					vReloginTip.setVisibility(View.GONE);
					vNetworkTip.setVisibility(View.GONE);
					vEdgeoutTip.setVisibility(View.VISIBLE);
				} else {
					vReloginTip.setVisibility(View.GONE);
					vNetworkTip.setVisibility(View.VISIBLE);
					vEdgeoutTip.setVisibility(View.GONE);
				}
				break;

			// Same choice as for a conflict, except that the relogin tip is shown when the network
			// is up.
			case CONNECTIONCLOSED:
				if (isnetworkconnect) {
					vReloginTip.setVisibility(View.VISIBLE);
					vNetworkTip.setVisibility(View.GONE);
					vEdgeoutTip.setVisibility(View.GONE);
				} else {
					vReloginTip.setVisibility(View.GONE);
					vNetworkTip.setVisibility(View.VISIBLE);
					vEdgeoutTip.setVisibility(View.GONE);
				}
				break;
			// A successful connection hides every tip and the reconnecting text, then queues
			// ResendMessageRunnable on the thread pool.
			case CONNECTIONSUCCESS:
				Log.e("onEventAsync````````", "CONNECTIONSUCCESS");
				vReloginTip.setVisibility(View.GONE);
				vNetworkTip.setVisibility(View.GONE);
				vEdgeoutTip.setVisibility(View.GONE);
				reconnect_tip.setVisibility(View.GONE);
				ThreadPoolManager.getInstance().addAsyncTask(new ResendMessageRunnable());
				break;
			default:
				break;
		}
	}

	/**
	 * subscribe queues a NewFriendRunnable built from the sender. unsubscribe removes the contact
	 * and queues a roster refresh. subscribed sends the same stanza back with from and to swapped,
	 * then queues a roster refresh. Other presence types are ignored.
	 */
	public void onEventMainThread(Presence presence) {
		if (presence.getType() == Presence.Type.subscribe) {
			NewFriendBean bean = new NewFriendBean();
			bean.setUid(presence.getFrom());
			bean.setType(presence.getType().name());
			ThreadPoolManager.getInstance().addAsyncTask(new NewFriendRunnable(bean, true));
		} else if (presence.getType() == Presence.Type.unsubscribe) {
			CzingContactsManager.getInstance().removeUser(presence.getFrom());
			ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));

		} else if (presence.getType() == Presence.Type.subscribed) {
			try {

				String from = presence.getFrom();
				presence.setFrom(presence.getTo());
				presence.setTo(from);
				Log.i("presence1====agree:", presence.toString());
				CzingConnectionManager.getInstance().getConnection().sendStanza(presence);
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}
			ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// 点击搜索, 跳转到搜索页面
			case R.id.message_main_search:
				// Example: a search box top at window y 250 gives y = 200, so the root view slides
				// up 200 pixels over 500 ms. Because of fillAfter, it stays there until the return
				// slide.
				int[] location = new int[2];
				searchBox.getLocationInWindow(location);
				int x = location[0];
				y = location[1] - 50;
				Log.i("---y----------", "-------" + y);
				height = searchBox.getHeight();

				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -y);
				translateAnimation.setDuration(500);
				translateAnimation.setFillAfter(true);
				// 设置动画监听器
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						Intent intent = new Intent();
						intent.setClass(getActivity(), SearchMessageActivity.class);
						startActivityForResult(intent, SEARCHBACK);
						getActivity().overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
						}
				});

				((MainActivity)getActivity()).getRootView().startAnimation(translateAnimation);


				break;
			case R.id.message_main_network_tip:
				// The settings screen is opened through the action string, not through a Settings
				// constant.
				Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(wifiSettingsIntent);
				break;
			case R.id.message_main_edgeout_tip:
				// The reconnecting text replaces the tip, and run() reconnects on a new thread. If
				// the attempt succeeds, CONNECTIONSUCCESS hides that text again.
				reconnect_tip.setVisibility(View.VISIBLE);
				vEdgeoutTip.setVisibility(View.GONE);
				new Thread(this).start();
				break;
			case R.id.message_main_relogin_tip:
				// Same flow as the edge-out tip, starting from the relogin tip.
				reconnect_tip.setVisibility(View.VISIBLE);
				vReloginTip.setVisibility(View.GONE);
				new Thread(this).start();
				break;
			default:
				break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the EventBus registration from onCreate and the listener added in initView.
		eventBus.unregister(this);
		NetBroadcastReceiver.mListeners.remove(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从搜索页面返回后将布局移回原位
		if (requestCode == SEARCHBACK) {
			// The return slide starts from -y, the offset the outgoing slide used.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -y, 0);
			// fillAfter keeps the root view at offset 0 once the slide ends. Results for other
			// request codes are not handled here.
			translateAnimation.setDuration(500);
			translateAnimation.setFillAfter(true);
			((MainActivity)getActivity()).getRootView().startAnimation(translateAnimation);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A message with what == 0 refreshes the adapter; every other code is ignored.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					messageAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// endRefreshing is called before the reload, so the header closes right away. The database
		// query then runs on the main thread.
		refreshLayout.endRefreshing();
		msgList.clear();
		msgList.addAll(CzingDBDAO.queryRecent());
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false tells the layout that no load-more is in progress.
		return false;
	}
}
