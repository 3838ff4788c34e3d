/*
 * Counts unread notifications per notice category and posts all the counts as one
 * NoticeNumUpdateBean on EventBus. run reads the list from CzingDBDAO.queryNewNotification once
 * and filters it six times through countUnread. UpdateNotificationRunnable uses the same helper.
 */
package com.eltelix.edu.parent.task;

import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.im.model.NoticeNumUpdateBean;
import com.eltelix.edu.parent.model.NotificationBean;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 统计各类未读通知数，发出 NoticeNumUpdateBean 给首页角标。
 * 不能发 UPDATENOTICE：首页收到 UPDATENOTICE 会再次执行本任务。
 */
public class QueryNoticeNumRunnable implements Runnable {

    @Override
    public void run() {
        List<NotificationBean> notifications = CzingDBDAO.queryNewNotification();
        NoticeNumUpdateBean bean = new NoticeNumUpdateBean();
        // Each msgType string feeds one field of the bean. Rows with a msgType not listed here are
        // read but counted nowhere.
        bean.setHomeWorkNoticeNum(countUnread(notifications, "0"));
        bean.setClassNoticeNum(countUnread(notifications, "1"));
        bean.setShcoolNoticeNum(countUnread(notifications, "2"));
        bean.setAchievementNoticeNum(countUnread(notifications, "3"));
        bean.setAttendenceNoticeNum(countUnread(notifications, "4"));
        bean.setNewsNoticeNum(countUnread(notifications, "12"));
        EventBus.getDefault().post(bean);
    }

    /**
     * 某一 msgType 下 type 为 "0"（未读）的通知数
     */
    static int countUnread(List<NotificationBean> notifications, String msgType) {
        int count = 0;
        for (NotificationBean notification : notifications) {
            // The msgType argument must be non-null. A row whose msgType or type is null simply
            // does not match.
            if (msgType.equals(notification.getMsgType()) && "0".equals(notification.getType())) {
                count++;
            }
        }
        return count;
    }
}
