package com.eltelix.edu.parent.im.task;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.UserBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Incoming one-to-one messages, with no server: stored, then read back as the recent list and the chat screen read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EleduApplication.class)
public class MsgHistoryRunnableTest {

    private final String from = "teacher1@" + EduURLConstant.XMPP_DOMAIN;

    @Test
    public void incomingMessagesShowInRecentAndHistory() {
        UserBean user = new UserBean();
        user.setAccount("parent1");
        EleduApplication.getInstance().setUserBean(user);
        // a known friend, so no profile is fetched
        ContentValues friend = new ContentValues();
        friend.put(DataBaseHelper.friendsCloums.account, from);
        friend.put(DataBaseHelper.friendsCloums.nickName, "王老师");
        friend.put(DataBaseHelper.friendsCloums.ftype, "1");
        CzingDBDAO.insert("friends", friend);

        receive("m1", "明天开家长会", "2024-05-06 08:00:00");
        receive("m2", "请准时到[微笑]", "2024-05-06 08:01:00");

        // MessageFragment's recent list: one row for the sender, last text, two unread
        List<CzingMessageBean> recent = CzingDBDAO.queryRecent();
        assertEquals(1, recent.size());
        assertEquals(from, recent.get(0).getFrom());
        assertEquals("王老师", recent.get(0).getFromNick());
        assertEquals("请准时到[微笑]", recent.get(0).getMessage());
        assertEquals(2, recent.get(0).getMessageNum());

        // ChatActivity's first page: count before now, then the last 50 oldest first
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int total = CzingDBDAO.queryHistoryMsgCount(from, now);
        List<CzingMessageBean> page = CzingDBDAO.loadMessageHistoryByPageDESC(from, 50, total - 50, now);
        assertEquals(2, page.size());
        assertEquals("明天开家长会", page.get(0).getMessage());
        assertEquals("请准时到[微笑]", page.get(1).getMessage());

        // a friend the roster gave no nickname: the second text still updates the row
        String other = "p2301@" + EduURLConstant.XMPP_DOMAIN;
        ContentValues plain = new ContentValues();
        plain.put(DataBaseHelper.friendsCloums.account, other);
        plain.put(DataBaseHelper.friendsCloums.ftype, "1");
        CzingDBDAO.insert("friends", plain);
        receive(other, "m3", "在吗", "2024-05-06 09:00:00");
        receive(other, "m4", "收到", "2024-05-06 09:01:00");
        CzingMessageBean row = CzingDBDAO.queryRecent().get(0);
        assertEquals(other, row.getFrom());
        assertEquals("收到", row.getMessage());
        assertEquals(2, row.getMessageNum());
    }

    private void receive(String id, String body, String time) {
        receive(from, id, body, time);
    }

    /** The bean CzingChatManager's chat listener builds from a received stanza. */
    private void receive(String from, String id, String body, String time) {
        CzingMessageBean msg = new CzingMessageBean();
        msg.setMessageId(id);
        msg.setFrom(from);
        msg.setResouce("phone");
        msg.setTo("parent1@" + EduURLConstant.XMPP_DOMAIN);
        msg.setMessage(body);
        msg.setType(Message.Type.chat);
        msg.setReceiveTime(time);
        msg.setMessageNum(1);
        msg.setExtType(0);
        new MsgHistoryRunnable(msg, EleduApplication.getInstance()).run();
    }
}
