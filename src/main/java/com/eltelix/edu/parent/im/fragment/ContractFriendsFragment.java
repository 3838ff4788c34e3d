/*
 * Shows the contacts tab: a pinyin-indexed friend list with a letter sidebar, and a sliding panel
 * of chat groups split into class groups and interest groups. Data comes from the local database.
 * initData reloads it into lists the adapters share, and freshUI redraws from them. The view only
 * reloads when a CONTRACT_FRIENDS_GET command arrives on EventBus. A Timer steps a fake progress
 * circle until freshUI hides it. Tapping the search box slides the root view up, opens the search
 * screen, and slides the root back when that screen returns.
 */
package com.eltelix.edu.parent.im.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.dordetec.ssortview.AssortView;
import com.dordetec.ssortview.PinyinAdapter;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.AttentionActivity;
import com.eltelix.edu.parent.im.FansActivity;
import com.eltelix.edu.parent.im.FriendLabelActivity;
import com.eltelix.edu.parent.im.SearchLocalFriendActivity;
import com.eltelix.edu.parent.im.VisitorActivity;
import com.eltelix.edu.parent.im.adapter.ContractQunAdapter;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.task.RosterRunnable;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.ui.SlidingUpPanelLayout;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.GroupsBean;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ContractFriendsFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private static final String TAG = ContractFriendsFragment.class.getSimpleName();
    private ExpandableListView eListView;
    private AssortView assortView;
    /**
     * Static, so a popup is shared across instances. The sidebar handlers and onStop create,
     * dismiss and null it.
     */
    public static PopupWindow popupWindow;
    private PinyinAdapter adapter;
    private LinearLayout mLoading;
    private CircleProgress mCircleProgress;

    private RelativeLayout labelsEntry;
    private RelativeLayout attentionEntry;
    private RelativeLayout fansEntry;
    private RelativeLayout visitorsEntry;
    private ExpandableListView mGroupsElv;
    private ContractQunAdapter mContractQunAdapter;
    private List<GroupsBean> mGroupBeans;
    private List<GroupsBean> mClasses;
    /**
     * Holds the two group categories by display label. The adapter keeps this map and the two
     * lists inside it, so initData must refill the lists in place rather than replace them.
     */
    private Map<String, List<GroupsBean>> map;
    private ImageView mArrowsIv;
    private SlidingUpPanelLayout mLayout;
    private BGARefreshLayout mRefreshLayout;

    /**
     * A TreeMap, so the friend buckets are walked in key order when flattened.
     */
    private Map<String, List<MemberBean>> contractMap = new TreeMap<>();
    /**
     * The flattened friend set handed to PinyinAdapter. Duplicates collapse according to
     * MemberBean's equals and hashCode.
     */
    private Set<MemberBean> names = new HashSet<>();
    private ProgressDialog progressDialog;
    private EventBus eventBus;
    private TimerTask timerTask;
    private Timer timer;
    //输入框
    private View searchBox;
    //搜索框的移动距离
    private float y;
    //搜索框的高度
    private int height;
    //本类回传调用
    public static final int SEARCHBACK = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // fragment lifetime, including while no view exists.
        eventBus.register(this);
        map = new HashMap<>();
        mGroupBeans = new ArrayList<>();
        mClasses = new ArrayList<>();
        map.put("家校互动", mClasses);
        map.put("学习兴趣", mGroupBeans);

        // Loads data before any view exists; initView's call to freshUI is what first shows it.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is created in initView, so this relies on onCreateView having run. Removing
        // message 1 drops any progress ticks still queued for a view that is gone.
        timer.cancel();
        handler.removeMessages(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);//关联布局文件
        initView(view);
        return view;
    }

    private Handler handler = new Handler() {
        // Message 1 is a progress tick from the timer. Message 2 shows the "submitting" dialog and
        // comes from onEventAsync, which cannot touch the UI from its background thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Progress is read back from the widget on each tick. Ticks come every 300 ms,
                    // so climbing from 0 to 99 takes about 30 seconds, and the task then cancels
                    // itself.
                    progress = mCircleProgress.getProgress();
                    if (progress == 99) {
                        timerTask.cancel();
                        return;
                    }
                    progress++;
                    mCircleProgress.setProgress(progress);
                    break;
                case 2:
                    // A new dialog is created on each message 2. freshUI dismisses only the one
                    // held in this field.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.vedio_comment_reply_submit));
                    progressDialog.show();
                    break;


            }
        }
    };
    private int progress;

    private void initView(View v) {

        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.contract_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格    参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(false);

        eListView = (ExpandableListView) v.findViewById(R.id.elist);
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.im_header, null);
        eListView.addHeaderView(header);
        eListView.setDivider(null);
        assortView = (AssortView) v.findViewById(R.id.assort);
        mLoading = (LinearLayout) v.findViewById(R.id.openclass_ll_loading);
        mLoading.setVisibility(View.VISIBLE);
        mCircleProgress = (CircleProgress) v.findViewById(R.id.circle_progress);

        labelsEntry = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll);
        labelsEntry.setOnClickListener(this);

        attentionEntry = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll2);
        attentionEntry.setOnClickListener(this);

        fansEntry = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll3);
        fansEntry.setOnClickListener(this);

        visitorsEntry = (RelativeLayout) v.findViewById(R.id.contract_friends_group_ll4);
        visitorsEntry.setOnClickListener(this);

        mGroupsElv = (ExpandableListView) v.findViewById(R.id.contract_friends_groups);
        mGroupsElv.setGroupIndicator(null);
        // The adapter receives the shared map, whose lists initData fills in onCreate before this
        // runs.
        mContractQunAdapter = new ContractQunAdapter(getActivity(), map);
        mGroupsElv.setAdapter(mContractQunAdapter);
        mArrowsIv = (ImageView) v.findViewById(R.id.follow);
        mArrowsIv.setImageResource(R.drawable.arrows_up);
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                mArrowsIv.setImageResource(R.drawable.arrows_down);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
                mArrowsIv.setImageResource(R.drawable.arrows_up);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });

        searchBox = v.findViewById(R.id.friends_main_search);
        searchBox.setOnClickListener(this);

        // Drives the fake progress circle. The handler, not this task, changes the widget, because
        // TimerTask runs on the timer's own thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        timer = new Timer();
        // Starts immediately and repeats every 300 ms until the handler cancels the task at 99 or
        // onDestroyView cancels the timer.
        timer.schedule(timerTask, 0, 300);

        // Shows the data loaded in onCreate and hides the loading panel, even if progress has not
        // reached 99.
        freshUI();
    }

    /**
     * Runs on an EventBus background thread when a MemberBean is posted, and removes that account
     * from the contact list. The dialog is shown through the handler because this thread cannot
     * touch views. It is dismissed only when a later freshUI runs. The roster reload is then
     * queued on the shared single-task pool.
     */
    public void onEventAsync(MemberBean memberBean) {

        Log.d(TAG, "----------------------------------memberBean="+memberBean.toString());
        handler.sendEmptyMessage(2);
        Boolean isSuccess = CzingContactsManager.getInstance().removeUser(memberBean.getAccount());
        Log.d(TAG, "----------------------------------isSuccess="+isSuccess);
        ThreadPoolManager.getInstance().addSingleAsyncTask(new RosterRunnable(getActivity().getApplication(), 0));
    }





    /**
     * Runs on the main thread. Of all the commands, only CONTRACT_FRIENDS_GET is acted on here: it
     * rebuilds the data and then redraws.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
        Log.i(TAG, "--------------commands--------------" + commands);
        switch (commands) {

            case CONTRACT_FRIENDS_GET:
                Log.i(TAG, "--------------CONTRACT_FRIENDS_GET--------------" + commands);
                initData();
                freshUI();
                break;
        }
    }

    /**
     * Both group lists are cleared and refilled in place so the adapter's map keeps pointing at
     * them. Groups of type "0" or "4" go to the interest list, and every other type goes to the
     * class list. A null type also lands in the class list, because "0".equals(null) is false.
     */
    private void initData() {
        contractMap.clear();
        contractMap.putAll(CzingDBDAO.queryfriends("1"));

        List<GroupsBean> groupList = CzingDBDAO.queryGroups();
        Log.d(TAG, "----------------------groupList===" + groupList.size());
        mGroupBeans.clear();
        mClasses.clear();
        for (GroupsBean bean : groupList) {
            String qunType = bean.getType();
            if (!"0".equals(qunType) && !"4".equals(qunType)) {
                //班级群
                mClasses.add(bean);
            } else {
                //兴趣群
                mGroupBeans.add(bean);
            }
        }
    }

    /**
     * Redraws both lists and then ends every loading indicator: the loading panel, the progress
     * dialog and the pull-to-refresh spinner. Every group is expanded after each notify so both
     * lists always show fully opened. A new PinyinAdapter is built each time from the flattened
     * names.
     */
    private void freshUI() {
        mContractQunAdapter.notifyDataSetChanged();
        int count = mContractQunAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mGroupsElv.expandGroup(i);
        }
        iteratorMap();

        adapter = new PinyinAdapter(getActivity(), names, true);
        eListView.setAdapter(adapter);
        int count2 = adapter.getGroupCount();
        for (int j = 0; j < count2; j++) {
            eListView.expandGroup(j);
        }
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // Inflated once for each freshUI call and reused by every popup this listener creates.
            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);

            // indexOfKey gives -1 when no friend falls under the touched letter, and then the list
            // does not jump. The first touch creates a 200×200 popup centred over the window.
            // Later touches only change its text until the finger lifts.
            public void onTouchAssortListener(String str) {
                int index = adapter.getAssort().getHashList().indexOfKey(str);
                System.out.println("#####" + index);
                if (index != -1) {
                    eListView.setSelectedGroup(index);
                }

                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    popupWindow = new PopupWindow(layoutView, 200, 200, false);
                    popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                Log.d(TAG, "-----------------str---------------=" + str);
                text.setText(str);
            }

            // Nulling the field makes the next touch build and show a new popup.
            public void onTouchAssortUP() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                popupWindow = null;
            }
        });
        if (mLoading != null) {
            mLoading.setVisibility(View.INVISIBLE);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mRefreshLayout.endRefreshing();
    }

    /**
     * Closes a sidebar popup that is still open when the fragment stops.
     */
    public void onStop() {
        super.onStop();
        if (popupWindow != null)
            popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * 迭代map
     */
    private void iteratorMap() {
        // Flattens every bucket into names. A member with a blank name takes the part of the
        // account before '@', so "alice@host" becomes "alice", and an account without '@' is used
        // whole. The name is written back into the bean held in contractMap.
        names.clear();
        Iterator<Map.Entry<String, List<MemberBean>>> iter = contractMap.entrySet().iterator();
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Map.Entry<String, List<MemberBean>> entry = iter.next();
                entry.getKey();
                List<MemberBean> val = entry.getValue();
                for (MemberBean memberBean : val) {
                    if (StringUtils.isEmptyAddNull(memberBean.getuName())) {
                        memberBean.setuName(memberBean.getAccount().split("@")[0]);
                    }
                    names.add(memberBean);
                }
            }
        }

    }

    /**
     * Only posts UPDATECONTRACT. The spinner keeps running until freshUI calls endRefreshing.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        eventBus.post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
    }

    /**
     * Returning false means load-more never starts.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contract_friends_group_ll:
                Intent intent = new Intent(getActivity(), FriendLabelActivity.class);
                startActivity(intent);
                break;
            case R.id.contract_friends_group_ll2:
                Intent intent2 = new Intent(getActivity(), AttentionActivity.class);
                startActivity(intent2);
                break;
            case R.id.contract_friends_group_ll3:
                Intent intent3 = new Intent(getActivity(), FansActivity.class);
                startActivity(intent3);
                break;
            case R.id.contract_friends_group_ll4:
                Intent intent4 = new Intent(getActivity(), VisitorActivity.class);
                startActivity(intent4);
                break;
            case R.id.friends_main_search:
                // getLocationInWindow fills the array with the view's x and y in window pixels.
                int location[] = new int[2];
                searchBox.getLocationInWindow(location);

                int x = location[0];
                // The distance the root slides up, stored so onActivityResult can reverse it. For
                // example, a search box at window y 250 gives y = 200, and the root moves from 0
                // to -200 px.
                y = location[1] - 50;//减去头部的高度

                Log.i("---y----------", "-------" + y);
                float startTime = 0.0f;

                height = searchBox.getHeight();
                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, startTime, -y);
                animation.setDuration(500);
                // fillAfter keeps the root shifted up while the search screen is open, until the
                // reverse animation in onActivityResult.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SearchLocalFriendActivity.class);
                        startActivityForResult(intent, SEARCHBACK);
                        getActivity().overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
                    }
                });
                ((MainActivity) getActivity()).getRootView().startAnimation(animation);
                break;
            default:
                break;
        }
    }

    /**
     * Only search results are handled here: the root slides back by the same y stored in onClick.
     * Other request codes skip the super call too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCHBACK) {
            // Slides the root from y px above back to rest. fillAfter keeps it at rest.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -y, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            ((MainActivity) getActivity()).getRootView().startAnimation(animation);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes focus in touch mode so key events reach this view. The listener returns false, so
     * every key, including back, still goes on to normal handling.
     */
    public void onResume() {
        super.onResume();

        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }
}
