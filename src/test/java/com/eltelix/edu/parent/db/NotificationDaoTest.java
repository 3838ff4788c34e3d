/*
 * Exercises CzingDBDAO's notification calls for one account. Four unread rows across three
 * msgTypes are inserted. The test then checks per-type counts, paging of one type, and marking
 * read by bsId and msgType. getNotificationCountByType counts a type's rows whether read or not,
 * and -1 counts every type, as the assertions before and after marking show.
 */
package com.eltelix.edu.parent.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.NotificationBean;
import com.eltelix.edu.parent.model.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The account's notification table as the notice jobs use it through CzingDBDAO. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EleduApplication.class)
public class NotificationDaoTest {

    @Test
    public void countsPerTypeAndMarksReadByIdAndType() {
        UserBean user = new UserBean();
        user.setAccount("dao_parent");
        EleduApplication.getInstance().setUserBean(user);
        insert("hw-1", "0", "2024-05-01 08:00:00");
        insert("hw-2", "0", "2024-05-02 08:00:00");
        insert("hw-1", "1", "2024-05-03 08:00:00"); // same id, class notice
        insert("sn-1", "2", "2024-05-04 08:00:00");

        assertEquals(2, CzingDBDAO.getNotificationCountByType(0));
        assertEquals(1, CzingDBDAO.getNotificationCountByType(1));
        // -1 covers all four rows across types 0, 1 and 2.
        assertEquals(4, CzingDBDAO.getNotificationCountByType(-1));
        // a type's list, newest first, one page at a time
        List<NotificationBean> homework = CzingDBDAO.queryNotification(0, 1, 0);
        assertEquals(1, homework.size());
        assertEquals("2024-05-02 08:00:00", homework.get(0).getCdate());

        // Only rows matching both bsId and msgType are marked, so the class notice that shares
        // this bsId is untouched.
        CzingDBDAO.updateNotificationByIdAndMsgType("hw-1", "0");
        int unreadHomework = 0;
        int unreadClass = 0;
        // The loop tallies unread rows per msgType the same way QueryNoticeNumRunnable.countUnread
        // does.
        for (NotificationBean n : CzingDBDAO.queryNewNotification()) {
            if ("0".equals(n.getType())) {
                if ("0".equals(n.getMsgType())) unreadHomework++;
                if ("1".equals(n.getMsgType())) unreadClass++;
            }
        }
        assertEquals(1, unreadHomework);
        assertEquals("the class notice with the same id stays unread", 1, unreadClass);
        // The per-type count still includes the row now read, unlike the unread tally above.
        assertEquals(2, CzingDBDAO.getNotificationCountByType(0));
    }

    private static void insert(String bsId, String msgType, String cdate) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.NotificationCloums.title, "通知");
        values.put(DataBaseHelper.NotificationCloums.content, bsId);
        // Every row inserted by this helper starts unread, with type "0".
        values.put(DataBaseHelper.NotificationCloums.type, "0");
        values.put(DataBaseHelper.NotificationCloums.bsid, bsId);
        values.put(DataBaseHelper.NotificationCloums.msgtype, msgType);
        values.put(DataBaseHelper.NotificationCloums.cdate, cdate);
        CzingDBDAO.insertNotification(DataBaseHelper.TB_NOTIFICATION, values);
    }
}
