package com.eltelix.edu.parent.im;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.im.task.MsgHistoryRunnable;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.MemberBean;
import com.eltelix.edu.parent.model.UserBean;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/** The rules the chat rests on, with no server: where history goes, what counts as unread, when a time shows. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private static final String TEACHER = "teacher01@" + EduURLConstant.XMPP_DOMAIN;
    private static final String PARENT = "parent02@" + EduURLConstant.XMPP_DOMAIN;
    private static final String ROOM = "qz_cls-0301@conference." + EduURLConstant.XMPP_DOMAIN;

    @Before
    public void user() {
        UserBean user = new UserBean();
        user.setAccount("parent01");
        EleduApplication.getInstance().setUserBean(user);
        for (String table : new String[]{"singleHistoryMsg", "groupHistoryMsg", "friends", "groups"}) {
            CzingDBDAO.deleteAll(table);
        }
        CzingDBDAO.delete("recent", "fromId is not null", null);
        // known people and the class group, so nothing is looked up over the network
        for (String jid : new String[]{TEACHER, PARENT}) {
            ContentValues friend = new ContentValues();
            friend.put(DataBaseHelper.friendsCloums.account, jid);
            friend.put(DataBaseHelper.friendsCloums.nickName, jid.startsWith("t") ? "陈老师" : "李强");
            friend.put(DataBaseHelper.friendsCloums.ftype, "1");
            CzingDBDAO.insert("friends", friend);
        }
        ContentValues group = new ContentValues();
        group.put(DataBaseHelper.groupsCloums.id, "cls-0301");
        group.put(DataBaseHelper.groupsCloums.name, "三年级一班");
        CzingDBDAO.insert("groups", group);
    }

    @Test
    public void aConversationsHistoryIsFoundByItsJidInItsOwnTable() {
        store(TEACHER, Message.Type.chat, "m1", "作业已布置", "2024-05-06 08:00:00", false);
        store(ROOM, Message.Type.groupchat, "g1", "明天春游", "2024-05-06 08:01:00", false);

        List<CzingMessageBean> single = CzingDBDAO.loadMessageHistoryByPageDESC(TEACHER, 50, 0, "9999");
        List<CzingMessageBean> room = CzingDBDAO.loadMessageHistoryByPageDESC(ROOM, 50, 0, "9999");
        assertEquals(1, single.size());
        assertEquals("作业已布置", single.get(0).getMessage());
        assertEquals(1, room.size());
        assertEquals("明天春游", room.get(0).getMessage());
        assertEquals(Message.Type.groupchat, room.get(0).getType());
        assertEquals(2, CzingDBDAO.queryRecent().size());
    }

    @Test
    public void messagesOfTheOpenChatAndOwnRepliesAreNotUnread() {
        store(TEACHER, Message.Type.chat, "m0", "家长好", "2024-05-06 07:59:00", false);
        ChatActivity chat = Host.launch(ChatActivity.class, chatWith(TEACHER));
        Host.until(() -> CzingDBDAO.queryRecentById(TEACHER).getMessageNum() == 0, 2000);  // opening reads it
        store(TEACHER, Message.Type.chat, "m1", "在吗", "2024-05-06 08:00:00", false);
        store(PARENT, Message.Type.chat, "m2", "你好", "2024-05-06 08:00:10", false);
        store(PARENT, Message.Type.chat, "m3", "明天见", "2024-05-06 08:00:20", false);
        assertEquals(0, CzingDBDAO.queryRecentById(TEACHER).getMessageNum());
        assertEquals(2, CzingDBDAO.queryRecentById(PARENT).getMessageNum());
        store(PARENT, Message.Type.chat, "m4", "好的", "2024-05-06 08:00:30", true);  // a reply
        assertEquals(0, CzingDBDAO.queryRecentById(PARENT).getMessageNum());

        chat.finish();
        Host.until(() -> chat.isDestroyed(), 2000);
        store(TEACHER, Message.Type.chat, "m5", "收到", "2024-05-06 08:01:00", false);
        assertEquals(1, CzingDBDAO.queryRecentById(TEACHER).getMessageNum());
    }

    @Test
    public void theChatShowsATimeWhenThreeMinutesHavePassedAlsoAcrossTheHour() {
        String[] times = {"2024-05-06 10:58:00", "2024-05-06 11:02:00", "2024-05-06 11:03:30", "2024-05-06 11:07:00"};
        for (int i = 0; i < times.length; i++) {
            store(TEACHER, Message.Type.chat, "t" + i, "第" + i + "条", times[i], false);
        }
        ChatActivity chat = Host.launch(ChatActivity.class, chatWith(TEACHER));
        ListView list = (ListView) chat.findViewById(R.id.chat_msg_lv);
        Host.until(() -> list.getAdapter() != null, 2000);
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < times.length; i++) {
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            assertEquals("row " + i, shown[i], row.findViewById(R.id.chat_item_time_tv).getVisibility());
        }
        View second = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
        assertEquals("05月06日上午 11:02", ((TextView) second.findViewById(R.id.chat_item_time_tv)).getText().toString());
    }

    private static Intent chatWith(String jid) {
        MemberBean member = new MemberBean();
        member.setXid(jid);
        member.setuName("陈老师");
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("type", 0).putExtra("memberBean", member);
    }

    /** As CzingChatManager hands a received (or sent) message to the history. */
    private static void store(String from, Message.Type type, String id, String body, String time, boolean mine) {
        CzingMessageBean msg = new CzingMessageBean();
        msg.setMessageId(id);
        msg.setFrom(from);
        msg.setFromNick(from);
        msg.setResouce(mine ? "我" : "phone");
        msg.setTo("parent01@" + EduURLConstant.XMPP_DOMAIN);
        msg.setMessage(body);
        msg.setType(type);
        msg.setReceiveTime(time);
        msg.setMySend(mine);
        msg.setMessageNum(mine ? 0 : 1);
        new MsgHistoryRunnable(msg, EleduApplication.getInstance()).run();
    }
}
