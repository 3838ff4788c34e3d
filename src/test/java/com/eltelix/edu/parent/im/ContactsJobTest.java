package com.eltelix.edu.parent.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.eltelix.edu.parent.main.MeTabJobTest.web;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.im.fragment.ContractFriendsFragment;
import com.eltelix.edu.parent.im.manager.CzingConnectionManager;
import com.eltelix.edu.parent.im.manager.CzingContactsManager;
import com.eltelix.edu.parent.im.ui.LoadMoreListView;
import com.eltelix.edu.parent.main.MainActivity;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.model.MemberBean;

import org.crosswalk.engine.XWalkCordovaView;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.jxmpp.util.XmppStringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import standin.Backend;
import standin.Host;

/** The contacts tab, following / fans / visitors, friend labels and user search, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private Backend backend;

    @Before
    public void servers() {
        backend = Host.startServers();
    }

    /** The seeded friends of parent01 (other tests may leave more people in the roster, kept between runs). */
    static final String[] FRIENDS = {"陈老师", "李强", "Lucy", "周杰", "杰哥"};

    /**
     * What an expandable list shows: "header: row row | header: row ...", rows by their TextView of the id;
     * only the rows named, when names are given.
     */
    static String shown(ExpandableListView list, int rowText, String... only) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            View header = a.getGroupView(g, true, null, list);
            StringBuilder s = new StringBuilder(text(header, header.findViewById(R.id.name) != null ? R.id.name : R.id.contract_group_name) + ":");
            int rows = 0;
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                String row = text(a.getChildView(g, c, false, null, list), rowText);
                if (only.length == 0 || java.util.Arrays.asList(only).contains(row)) {
                    s.append(' ').append(row);
                    rows++;
                }
            }
            if (rows > 0) {
                groups.add(s.toString());
            }
        }
        return String.join(" | ", groups);
    }

    /** The row of the list whose TextView of the id shows the name. */
    static View row(ExpandableListView list, int rowText, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, list);
                if (name.equals(text(row, rowText))) {
                    return row;
                }
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void clickPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Logs in as parent01 and opens the contacts tab once the roster and the SNS lists are in (the last: the groups' members; a presence may load them again). */
    View contactsTab() {
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.main_tab_contacts).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        ExpandableListView friends = (ExpandableListView) tab.findViewById(R.id.elist);
        assertTrue(Host.until(() -> backend.calls("/api/group/myGroupMember").size() >= 2
                && shown(friends, R.id.contract_child_name, "周杰").equals("Z: 周杰"), 20000));
        return tab;
    }

    @Test
    public void contactsTabListsRosterFriendsAzAndGroupsThatOpenChats() throws Exception {
        View tab = contactsTab();
        ExpandableListView friends = (ExpandableListView) tab.findViewById(R.id.elist);
        ExpandableListView groups = (ExpandableListView) tab.findViewById(R.id.contract_friends_groups);
        assertEquals("C: 陈老师 | L: 李强 Lucy | Z: 周杰", shown(friends, R.id.contract_child_name, FRIENDS));
        assertEquals("家校互动(1): 三年级一班 | 学习兴趣(1): 亲子阅读", shown(groups, R.id.contract_group_name));
        // the letter bar: a finger on "Z" shows the letter
        View bar = tab.findViewById(R.id.assort);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", text(ContractFriendsFragment.popupWindow.getContentView(), R.id.content));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));

        // a friend opens the chat, whose "info" opens the friend's profile page
        row(friends, R.id.contract_child_name, "李强").performClick();
        ChatActivity chat = Host.until(ChatActivity.class, 5000);
        assertEquals("parent02@localhost", ((MemberBean) chat.getIntent().getSerializableExtra("memberBean")).getXid());
        assertTrue(Host.until(() -> {
            if (Host.top() == chat) {
                chat.findViewById(R.id.chat_title_info).performClick();
            }
            return Host.top(AddFriendsActivity.class) != null;
        }, 5000));
        assertTrue(page(Host.top()).endsWith("/personal/parent02/1/0"));
        Host.top().finish();
        chat.finish();
        // a class group opens its group chat
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).performClick();
        ChatActivity groupChat = Host.until(ChatActivity.class, 5000);
        assertEquals("qz_cls-0301@conference.localhost", ((MemberBean) groupChat.getIntent().getSerializableExtra("memberBean")).getXid());
        groupChat.finish();
        assertNotNull(Host.until(MainActivity.class, 5000));

        // pull to refresh reads the roster and the names again
        backend.find("people", "Account", "p2301").addProperty("DisplayName", "Lucy Li");
        ((cn.bingoogolapple.refreshlayout.BGARefreshLayout) tab.findViewById(R.id.contract_refresh)).beginRefreshing();
        assertTrue(Host.until(() -> shown(friends, R.id.contract_child_name).contains("Lucy Li"), 10000));

        // long press removes a friend from the roster
        Roster roster = Roster.getInstanceFor(CzingConnectionManager.getInstance().getConnection());
        try {
            row(friends, R.id.contract_child_name, "Lucy Li").performLongClick();
            clickPositive();
            assertTrue(Host.until(() -> shown(friends, R.id.contract_child_name, "陈老师", "李强", "Lucy Li", "周杰")
                    .equals("C: 陈老师 | L: 李强 | Z: 周杰"), 10000));
            assertFalse(roster.contains("p2301@localhost"));
        } finally {
            if (!roster.contains("p2301@localhost")) {
                roster.createEntry("p2301@localhost", "Lucy", null);
            }
        }

        // local search finds a friend by nickname and opens the chat
        tab.findViewById(R.id.friends_main_search).performClick();
        SearchLocalFriendActivity search = Host.until(SearchLocalFriendActivity.class, 5000);
        ((TextView) search.findViewById(R.id.search_panel_search_et)).setText("杰");
        LoadMoreListView found = (LoadMoreListView) search.findViewById(R.id.scroll_view);
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals("p2302@localhost", ((MemberBean) Host.until(ChatActivity.class, 5000).getIntent()
                .getSerializableExtra("memberBean")).getXid());
    }

    @Test
    public void followingFansAndVisitorsListedAzOpenChatsAndRefresh() {
        View tab = contactsTab();
        tab.findViewById(R.id.contract_friends_group_ll2).performClick();
        Activity following = Host.until(AttentionActivity.class, 5000);
        ExpandableListView list = (ExpandableListView) following.findViewById(R.id.elist);
        assertEquals("C: 陈老师 | L: 李强", shown(list, R.id.contract_child_name));
        row(list, R.id.contract_child_name, "陈老师").performClick();
        assertEquals("teacher01@localhost", ((MemberBean) Host.until(ChatActivity.class, 5000).getIntent()
                .getSerializableExtra("memberBean")).getXid());
        Host.top().finish();
        following.finish();

        tab.findViewById(R.id.contract_friends_group_ll3).performClick();
        Activity fans = Host.until(FansActivity.class, 5000);
        assertEquals("L: 李强 Lucy | Z: 周杰", shown((ExpandableListView) fans.findViewById(R.id.elist), R.id.contract_child_name));
        fans.finish();

        tab.findViewById(R.id.contract_friends_group_ll4).performClick();
        Activity visitors = Host.until(VisitorActivity.class, 5000);
        ExpandableListView visitorList = (ExpandableListView) visitors.findViewById(R.id.elist);
        assertEquals("L: Lucy | Z: 赵敏", shown(visitorList, R.id.contract_child_name));
        // a new visitor shows after a pull to refresh
        com.google.gson.JsonObject visit = new com.google.gson.JsonObject();
        visit.addProperty("visitor", "p2303");
        visit.addProperty("owner", "parent01");
        backend.data.getAsJsonArray("visits").add(visit);
        ((cn.bingoogolapple.refreshlayout.BGARefreshLayout) visitors.findViewById(R.id.contract_refresh)).beginRefreshing();
        assertTrue(Host.until(() -> shown(visitorList, R.id.contract_child_name).equals("A: 安娜 | L: Lucy | Z: 赵敏"), 10000));
    }

    @Test
    public void labelIsCreatedEditedAndDeletedInTheRoster() throws Exception {
        View tab = contactsTab();
        XMPPTCPConnection connection = CzingConnectionManager.getInstance().getConnection();
        Roster roster = Roster.getInstanceFor(connection);
        // the roster's pushes are handled late, as on a slow machine, after the replies the app waits for
        StanzaListener slow = stanza -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        connection.addSyncStanzaListener(slow, stanza -> true);
        try {
            tab.findViewById(R.id.contract_friends_group_ll).performClick();
            Activity labels = Host.until(FriendLabelActivity.class, 5000);
            assertTrue(Host.until(() -> labels(labels).equals("同学家长(2) | 老师(1)"), 5000));

            // create: pick friends from the A-Z list (one picked by mistake, taken off by its avatar), name and save
            labels.findViewById(R.id.more).performClick();
            Activity create = Host.until(FriendLabelCreateActivity.class, 5000);
            ExpandableListView all = (ExpandableListView) create.findViewById(R.id.elist);
            assertTrue(Host.until(() -> all.getExpandableListAdapter() != null, 5000));
            assertEquals("C: 陈老师 | L: 李强 Lucy | Z: 杰哥", shown(all, R.id.contract_child_name, FRIENDS));
            for (String name : new String[]{"陈老师", "李强", "Lucy"}) {
                row(all, R.id.contract_child_name, name).performClick();
            }
            ViewGroup picked = (ViewGroup) create.findViewById(R.id.friend_add_count);
            picked.getChildAt(2).performClick();
            create.findViewById(R.id.more).performClick();
            Activity save = Host.until(FriendLabelSaveActivity.class, 5000);
            ((TextView) save.findViewById(R.id.contract_friends_save_member)).setText("家委会");
            save.findViewById(R.id.more).performClick();
            assertEquals("同学家长(2) | 家委会(2) | 老师(1)", labelsOnReturn());
            assertEquals("[parent02@localhost, teacher01@localhost]", members(roster, "家委会"));

            // edit: add a friend through the picker (the label's members greyed out), remove one, save
            Activity edit = openLabel(1);
            GridView grid = (GridView) edit.findViewById(R.id.contract_friends_save_member_gridview);
            grid.performItemClick(null, 2, 2);  // the add cell beside its icon opens nothing
            assertSame(edit, Host.top());
            grid.getAdapter().getView(2, null, grid).findViewById(R.id.contract_child_img).performClick();
            Activity add = Host.until(FriendLabelAddMemberActivity.class, 5000);
            ExpandableListView more = (ExpandableListView) add.findViewById(R.id.elist);
            assertTrue(Host.until(() -> more.getExpandableListAdapter() != null, 5000));
            assertEquals(View.VISIBLE, row(more, R.id.contract_child_name, "陈老师").findViewById(R.id.status_gray).getVisibility());
            row(more, R.id.contract_child_name, "杰哥").performClick();
            row(more, R.id.contract_child_name, "Lucy").performClick();
            ((ViewGroup) add.findViewById(R.id.friend_add_count)).getChildAt(1).performClick();
            add.findViewById(R.id.more).performClick();
            assertTrue(Host.until(() -> Host.top() == edit && grid.getAdapter().getCount() == 4, 5000));
            int li = 0;
            while (!text(grid.getAdapter().getView(li, null, grid), R.id.contract_child_name).equals("李强")) {
                li++;
            }
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, li, li);
            clickPositive();
            edit.findViewById(R.id.more).performClick();
            assertEquals("同学家长(2) | 家委会(2) | 老师(1)", labelsOnReturn());
            assertEquals("[p2302@localhost, teacher01@localhost]", members(roster, "家委会"));

            // rename, to a name with brackets of its own
            Activity rename = openLabel(1);
            ((TextView) rename.findViewById(R.id.contract_friends_save_member)).setText("家委(一)");
            rename.findViewById(R.id.more).performClick();
            assertEquals("同学家长(2) | 家委(一)(2) | 老师(1)", labelsOnReturn());
            assertNull(roster.getGroup("家委会"));
            assertEquals("[p2302@localhost, teacher01@localhost]", members(roster, "家委(一)"));

            // delete, with the name field edited first: it goes all the same
            Activity delete = openLabel(1);
            GridView shown = (GridView) delete.findViewById(R.id.contract_friends_save_member_gridview);
            assertTrue(Host.until(() -> shown.getAdapter().getCount() == 3, 5000));  // its two and the add cell
            ((TextView) delete.findViewById(R.id.contract_friends_save_member)).setText("家委二");
            delete.findViewById(R.id.contract_friends_group_delete_btn).performClick();
            clickPositive();
            assertEquals("同学家长(2) | 老师(1)", labelsOnReturn());
            assertNull(roster.getGroup("家委(一)"));
            assertNull(roster.getGroup("家委二"));
        } finally {
            connection.removeSyncStanzaListener(slow);
            for (String left : new String[]{"家委会", "家委(一)", "家委二"}) {
                if (roster.getGroup(left) != null) {
                    CzingContactsManager.getInstance().removeGroup(left);
                }
            }
        }
    }

    @Test
    public void userSearchLoadsMoreAndItsProfileAddsAFriendOrOpensTheChat() throws Exception {
        MainActivity main = Host.login("parent01", "123456");
        main.findViewById(R.id.ll_item9).performClick();
        MainWebActivity space = Host.until(MainWebActivity.class, 5000);
        assertTrue(page(space).endsWith("/class-space/main.html"));
        bridge(space, "mainWeb").invoke("openView", "[\"searchFriend\"]");
        SearchFriendActivity search = Host.until(SearchFriendActivity.class, 5000);
        ((TextView) search.findViewById(R.id.search_panel_search_et)).setText("p23");
        search.findViewById(R.id.search_btn).performClick();
        LoadMoreListView list = (LoadMoreListView) search.findViewById(R.id.scroll_view);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 20, 5000));
        // scrolled to the end, the next page comes
        list.setSelection(19);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 22, 5000));
        assertEquals("2", backend.calls("/api/search/user").get(1).query("page"));
        // at the end of the last page, then searched again: its second page comes again
        list.setSelection(21);
        Host.run(200);
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 20, 5000));
        list.setSelection(0);
        list.setSelection(19);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 22, 5000));

        View brian = list.getAdapter().getView(4, null, list);
        assertEquals("Brian", text(brian, R.id.friend_search_name_tv));
        brian.performClick();
        AddFriendsActivity profile = Host.until(AddFriendsActivity.class, 5000);
        assertTrue(page(profile).endsWith("/www_v2/html/im/main.html#/personal/p2305/0/0"));
        // what the page shows of the person
        String person = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + Backend.port()
                + "/user/profile?account=p2305").openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(person.contains("\"DisplayName\":\"Brian\""));

        // the person, logged in on the Hyphenate client's host as the app's login does there, gets the request and the chat
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/settings.properties"));
        String domain = settings.getProperty("hyphenate.domain");
        XMPPTCPConnection other = ChatJobTest.connect("p2305", domain, "888888");
        Roster.getInstanceFor(other).setSubscriptionMode(Roster.SubscriptionMode.manual);
        ChatJobTest.unfriend(other);
        LinkedBlockingQueue<Stanza> heard = new LinkedBlockingQueue<>();
        other.addAsyncStanzaListener(heard::add, new OrFilter(PresenceTypeFilter.SUBSCRIBE, MessageTypeFilter.CHAT));
        assertTrue(Host.until(() -> "parent01".equals(EMClient.getInstance().getCurrentUser()), 10000));
        XWalkCordovaView.Bridge info = bridge(profile, "IMUserInfo");
        info.invoke("addFriend", "[]");
        assertTrue(Host.until(() -> profile.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Presence request = (Presence) heard.poll(5, TimeUnit.SECONDS);
        assertEquals("parent01@" + domain, XmppStringUtils.parseBareJid(request.getFrom()));
        assertEquals(profile.getString(R.string.Add_a_friend), request.getStatus());

        info.invoke("chat", "[]");
        com.eltelix.edu.parent.chat.ui.ChatActivity chat = Host.until(com.eltelix.edu.parent.chat.ui.ChatActivity.class, 5000);
        assertEquals("p2305", chat.getIntent().getStringExtra("userId"));
        ((EditText) chat.findViewById(R.id.em_chat_input)).setText("你好");
        chat.findViewById(R.id.em_chat_send).performClick();
        assertEquals("你好", ((Message) heard.poll(5, TimeUnit.SECONDS)).getBody());
        Message answer = new Message("parent01@" + domain, Message.Type.chat);
        answer.setBody("你好，有事吗");
        other.sendStanza(answer);
        ListView lines = (ListView) chat.findViewById(R.id.em_chat_list);
        assertTrue(Host.until(() -> lines.getAdapter().getCount() == 2
                && "p2305: 你好，有事吗".equals(lines.getAdapter().getItem(1)), 5000));
        ChatJobTest.unfriend(other);
        other.disconnect();

        // a wrong password is refused
        LinkedBlockingQueue<String> result = new LinkedBlockingQueue<>();
        EMClient.getInstance().login("parent01", "wrong", new EMCallBack() {
            public void onSuccess() {
                result.add("success");
            }

            public void onError(int code, String error) {
                result.add("error");
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertEquals("error", result.poll(10, TimeUnit.SECONDS));
    }

    static XWalkCordovaView.Bridge bridge(Activity a, String name) {
        return (XWalkCordovaView.Bridge) shadowOf(web(a)).getJavascriptInterface(name);
    }

    /** The labels the label screen shows once it has read them. */
    static String labels(Activity labels) {
        ListView list = (ListView) labels.findViewById(R.id.contract_friends_group_listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        return String.join(" | ", shown);
    }

    /** After a save or delete: the label screen the app returns to, once it shows the labels. */
    static String labelsOnReturn() {
        assertTrue(Host.until(() -> Host.top(FriendLabelActivity.class) != null && !labels(Host.top()).isEmpty(), 15000));
        return labels(Host.top());
    }

    static Activity openLabel(int position) {
        ListView list = (ListView) Host.top().findViewById(R.id.contract_friends_group_listview);
        list.performItemClick(null, position, position);
        return Host.until(FriendLabelEditActivity.class, 5000);
    }

    static String members(Roster roster, String label) {
        List<String> users = new ArrayList<>();
        for (org.jivesoftware.smack.roster.RosterEntry e : roster.getGroup(label).getEntries()) {
            users.add(e.getUser());
        }
        java.util.Collections.sort(users);
        return users.toString();
    }

    /** The page a Cordova screen loaded. */
    static String page(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

}
