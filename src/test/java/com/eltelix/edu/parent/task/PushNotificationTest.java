/*
 * Feeds JSON push notices straight into PubSubMsgManager.showJPushNotification for a logged-in
 * parent and checks the stored recent-message rows, the per-type counts and the read marking. The
 * test itself is the EventBus subscriber: each onEvent appends the posted IM_COMMANDS or
 * NoticeNumUpdateBean to events, and count and lastCounts read that list, so the assertions
 * concern what was posted and in what order. Because waitFor polls, the notices may be handled
 * away from the test thread.
 */
package com.eltelix.edu.parent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelix.edu.parent.constants.ImCommonConstants.IM_COMMANDS;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.manager.PubSubMsgManager;
import com.eltelix.edu.parent.im.model.NoticeNumUpdateBean;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.model.CzingMessageBean;
import com.eltelix.edu.parent.model.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/** A push notice for this parent is stored, counted per type for the home tab, and marked read when opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EleduApplication.class)
public class PushNotificationTest {

    /**
     * Copy-on-write, because the bus may add events while count iterates the list on the test
     * thread.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private EleduApplication app;

    public void onEvent(IM_COMMANDS command) {
        events.add(command);
    }

    public void onEvent(NoticeNumUpdateBean counts) {
        events.add(counts);
    }

    @Before
    public void logIn() throws Exception {
        app = EleduApplication.getInstance();
        UserBean user = new UserBean();
        user.setAccount("push_parent");
        app.setUserBean(user);
        // One child in class-1 of school-1, so notices addressed to class-1 or to the account
        // push_parent concern this parent.
        app.setMyChildrenJsonObject(new JSONArray(
                "[{\"account\":\"kid1\",\"uid\":\"u1\",\"class_id\":\"class-1\",\"school_id\":\"school-1\"}]"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pushIsStoredCountedAndMarkedRead() throws Exception {
        PubSubMsgManager push = PubSubMsgManager.getInstance();
        for (String homework : new String[]{"hw-1", "hw-2", "hw-3"}) {  // at once, each counted
            push.showJPushNotification(app, notice("0", "class-1", homework, "今天的数学作业"));
        }
        push.showJPushNotification(app, notice("2", "push_parent", "sn-1,sn-2", "运动会通知"));
        push.showJPushNotification(app, notice("1", "class-9", "cn-1", "别的班"));        // another class
        push.showJPushNotification(app, notice("12", "other_parent", "news-1", "别人的")); // another account
        push.showJPushNotification(app, notice("5", "push_parent", "fb-1", "作业反馈"));     // a type not shown
        push.showJPushNotification(app, notice("4", "push_parent", "at-1", "班级考勤").put("classId", "class-1")); // a class's attendance
        // Exactly four UPDATENOTICE posts out of the eight notices; waitFor's final assertEquals
        // also fails if more than four have arrived by then.
        waitFor(IM_COMMANDS.UPDATENOTICE, 4);

        // the Messages tab lists the two notice rows, the homework one with its count and text
        assertEquals(2, CzingDBDAO.queryRecent().size());
        CzingMessageBean homeworkRow = CzingDBDAO.queryRecentByMsgType("0");
        assertEquals(3, homeworkRow.getMessageNum());
        assertEquals("今天的数学作业", homeworkRow.getMessage());

        new QueryNoticeNumRunnable().run();
        NoticeNumUpdateBean counts = lastCounts();
        assertEquals(3, counts.getHomeWorkNoticeNum());
        assertEquals(1, counts.getShcoolNoticeNum());
        assertEquals(0, counts.getClassNoticeNum());
        assertEquals(0, counts.getNewsNoticeNum());
        // Still four: QueryNoticeNumRunnable posts a NoticeNumUpdateBean but no UPDATENOTICE.
        assertEquals("counting must not ask for a recount", 4, count(IM_COMMANDS.UPDATENOTICE));

        // opening the school notice, as OpenViewActivity does with the push's bsId and msgType
        new UpdateNotificationRunnable("sn-1,sn-2", "2").run();
        assertEquals(0, CzingDBDAO.queryRecentByMsgType("2").getMessageNum());
        // Marking the notice read posts one more UPDATENOTICE, five in all.
        assertEquals(5, count(IM_COMMANDS.UPDATENOTICE));
        new QueryNoticeNumRunnable().run();
        assertEquals(0, lastCounts().getShcoolNoticeNum());
        // Homework stays at 3: marking type 2 as read leaves the other types unchanged.
        assertEquals(3, lastCounts().getHomeWorkNoticeNum());
    }

    private static JSONObject notice(String msgType, String receiverId, String bsId, String text) throws Exception {
        return new JSONObject().put("msgType", msgType).put("receiverId", receiverId)
                .put("bsId", bsId).put("message", text);
    }

    /**
     * Compares by identity, which works for enum constants such as UPDATENOTICE; a
     * NoticeNumUpdateBean would match only that same instance.
     */
    private int count(Object event) {
        int n = 0;
        for (Object e : events) {
            if (e == event) {
                n++;
            }
        }
        return n;
    }

    private void waitFor(Object event, int times) throws InterruptedException {
        // A ten-second limit; a timeout shows up as a count mismatch in the final assertEquals
        // instead of a hang.
        long deadline = System.currentTimeMillis() + 10000;
        while (count(event) < times && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(times, count(event));
    }

    private NoticeNumUpdateBean lastCounts() {
        // Walks from the end, so the most recently posted counts are returned; after the second
        // QueryNoticeNumRunnable, that is the one with a school count of 0.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i) instanceof NoticeNumUpdateBean) {
                return (NoticeNumUpdateBean) events.get(i);
            }
        }
        // assertTrue(false) always throws, so the return below is never reached.
        assertTrue("no NoticeNumUpdateBean posted", false);
        return null;
    }
}
