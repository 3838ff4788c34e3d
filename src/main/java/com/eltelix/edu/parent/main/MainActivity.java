/*
 * Hosts four tab fragments, a label for the selected child and a no-network banner, and starts the
 * IM service. onCreate creates the message tab before the home tab and wires the banner to the
 * home fragment. It registers for EventBus and network events. On a fresh start only, it starts
 * CzingMessageCenterService, posts LOGIN through rootView.post and fetches services. selectTab
 * creates a fragment on first use and otherwise hides and shows them; EventBus commands refresh
 * the child label, the avatar and the contacts.
 */
package com.eltelix.edu.parent.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.fragment.ContractFriendsFragment;
import com.eltelix.edu.parent.im.fragment.MessageFragment;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.im.service.CzingMessageCenterService;
import com.eltelix.edu.parent.main.fragment.MineFragment;
import com.eltelix.edu.parent.main.fragment.ParentSpaceFragment;
import com.eltelix.edu.parent.main.residemenu.ResideMenuItem;
import com.eltelix.edu.parent.task.GetServiceTask;
import com.eltelix.edu.parent.util.NetUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：首页、消息、通讯录、我的四个页签；顶部显示当前孩子，点击可切换孩子。
 * 启动 IM 服务并登录 XMPP，注册网络变化广播。
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
        NetBroadcastReceiver.netEventHandler {

    /** 正在聊天的 JID（ChatActivity 设置，MsgHistoryRunnable 据此不计未读） */
    public static String currentChatJID;

    /**
     * An index into this array is the tab index used by fragments, by the "tab"+i tags and by the
     * TAB_ constants; index 2, contacts, has no constant and is built by newTab's default branch.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_space, R.id.main_tab_message,
            R.id.main_tab_contacts, R.id.main_tab_mine};
    private static final int TAB_SPACE = 0;
    private static final int TAB_MESSAGE = 1;
    private static final int TAB_MINE = 3;

    private View rootView;
    private TextView childTv;
    private View networkTip;
    /**
     * Filled lazily by selectTab; after recreation the entries are found again by tag.
     */
    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Starts at -1 so the first selectTab call is never skipped as a repeat.
     */
    private int currentTab = -1;
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.main_root);
        childTv = (TextView) findViewById(R.id.main_child);
        childTv.setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // 消息页从一开始就在：它接收好友请求、连接状态（失败消息的重发）
        selectTab(TAB_MESSAGE);
        // Selecting home second hides the message fragment that was just added, leaving home
        // visible.
        selectTab(TAB_SPACE);
        // 首页处理“网络不可用”提示的点击：有网时重新登录
        networkTip = findViewById(R.id.main_network_tip);
        // The cast needs ParentSpaceFragment to implement View.OnClickListener; the entry is
        // non-null because selectTab has just created or restored it.
        networkTip.setOnClickListener((View.OnClickListener) fragments[TAB_SPACE]);
        // Sets the banner once at start; later changes arrive through NetBroadcastReceiver.
        onNetChange();
        showChild();

        EventBus.getDefault().register(this);
        NetBroadcastReceiver.mListeners.add(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Skipped when state is restored, so a recreated activity does not start the service, log
        // in or fetch services a second time.
        if (savedInstanceState == null) {
            startService(new Intent(this, CzingMessageCenterService.class));
            // 服务在自己的 onCreate 里注册 EventBus，等它建好后再让它登录 XMPP
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.LOGIN);
                }
            });
            ThreadPoolManager.getInstance().addAsyncTask(new GetServiceTask());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes all three registrations from onCreate; the static listener list would otherwise
        // keep this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetBroadcastReceiver.mListeners.remove(this);
        unregisterReceiver(netReceiver);
    }

    /** MessageFragment、ContractFriendsFragment 打开搜索时整体上移的视图 */
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_child) {
            showChildrenMenu();
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // After recreation the array is empty but FragmentManager has restored the tagged
            // fragments, so they are looked up before a new one is added.
            if (fragments[i] == null) {
                // 重建时由 FragmentManager 恢复
                fragments[i] = fm.findFragmentByTag("tab" + i);
            }
            if (i == index && fragments[i] == null) {
                fragments[i] = newTab(i);
                ft.add(R.id.space_fragment, fragments[i], "tab" + i);
            } else if (i == index) {
                ft.show(fragments[i]);
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            // Marks only the chosen tab button as selected.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // commitNow applies the transaction at once, so onCreate can use fragments[TAB_SPACE]
        // right after selectTab.
        ft.commitNow();
        currentTab = index;
        if (index == TAB_MINE) {
            showMyAvatar();
        }
    }

    /** “我的”页按用户资料里的头像地址（登录 XMPP 取花名册时设置）显示头像 */
    private void showMyAvatar() {
        // Posts the "MineFragment" event only when the fragment exists and a photo address is
        // known.
        if (fragments[TAB_MINE] != null && application.getUserBean() != null && application.getUserBean().getPhoto() != null) {
            EventBus.getDefault().post("MineFragment");
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case TAB_SPACE:
                return new ParentSpaceFragment();
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                // Index 2, the contacts tab.
                return new ContractFriendsFragment();
        }
    }

    /** 首页的“消息”模块 */
    public void onEventMainThread(EduURLConstant.COMMANDS command) {
        if (command == EduURLConstant.COMMANDS.GOTO_CHAT) {
            selectTab(TAB_MESSAGE);
        }
    }

    /** 绑定孩子后重新登录，孩子列表变了；取到自己的资料后显示头像；IM 登录成功后让服务更新通讯录 */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS command) {
        if (command == ImCommonConstants.IM_COMMANDS.UPDATE_CHILDREN_RESULT) {
            showChild();
        } else if (command == ImCommonConstants.IM_COMMANDS.CONTRACT_FRIENDS_GET) {
            showMyAvatar();
        } else if (command == ImCommonConstants.IM_COMMANDS.CONNECTIONSUCCESS) {
            // Once IM is connected, asks the service to refresh contacts.
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
        }
    }

    @Override
    public void onNetChange() {
        // Shows the banner only when NetUtil reports no network at all.
        networkTip.setVisibility(NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MineFragment 以本 Activity 的名义打开图片选择
        if (requestCode == MineFragment.CHANGE_AVATAR && fragments[TAB_MINE] != null) {
            fragments[TAB_MINE].onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showChild() {
        JSONObject child = application.getSelectChildrenJsonObject();
        // Without a selected child a fixed text is shown; optString gives an empty string for a
        // missing key.
        childTv.setText(child == null ? getString(R.string.main_no_child)
                : child.optString("uname") + "  " + child.optString("class_name"));
    }

    /** 孩子列表，选中的打勾；选另一个孩子后刷新 */
    private void showChildrenMenu() {
        JSONArray children = application.getMyChildrenJsonObject();
        if (children == null || children.length() == 0) {
            return;
        }
        JSONObject selected = application.getSelectChildrenJsonObject();
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        // Created before the items so their click handlers can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.main_choose_child)
                .setView(menu).create();
        for (int i = 0; i < children.length(); i++) {
            final JSONObject child = children.optJSONObject(i);
            ResideMenuItem item = new ResideMenuItem(this,
                    EduURLConstant.AVATAR_IMG_UID_URL + child.optString("uid") + "&show=1",
                    child.optString("uname"), child.optString("class_name"));
            // Ticks the child whose account matches the selected one; with no selection nothing is
            // ticked.
            item.setRightImg(selected != null && child.optString("account").equals(selected.optString("account")));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // 同时记入 UserLastSelectedChildPrefs
                    application.setSelectChildrenJsonObject(child);
                    showChild();
                    // Fetches services again for the new child, as on a fresh start.
                    ThreadPoolManager.getInstance().addAsyncTask(new GetServiceTask());
                }
            });
            menu.addView(item);
        }
        dialog.show();
    }
}
