/*
 * Stores one push notification and bumps the matching conversation row. run parses actionMsg for
 * bsId and msgType and inserts a notification row stamped with the current time. Then, under a
 * class-wide lock, it raises the unread count of the recent-table row with the same msgType and
 * sets that row's last message and time. It ends by posting UPDATERECENTMESSAGE_RESULT and
 * UPDATENOTICE on EventBus.
 */
package com.eltelix.edu.parent.task;

import android.content.ContentValues;
import android.util.Log;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.main.util.TimeUtils;
import com.eltelix.edu.parent.model.CzingMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 保存一条推送通知：写入 notification 表，把该类型的通知会话（recent 表）未读数加一、最后一条改为这条通知，
 * 然后通知最近消息列表和首页刷新
 */
public class NotificationRunnable implements Runnable {

    private static final String TAG = "NotificationRunnable";

    private String title;
    private String content;
    private String type; // "0" 未读，"1" 已读
    private String actionMsg; // 推送的 JSON，含 bsId、msgType

    public NotificationRunnable(String title, String content, String type, String actionMsg) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.actionMsg = actionMsg;
    }

    @Override
    public void run() {
        // If actionMsg is not valid JSON, both values stay null. The row is still inserted with
        // null bsid and msgtype, and the recent-row update is skipped.
        String bsId = null;
        String msgType = null;
        try {
            JSONObject msgObj = new JSONObject(actionMsg);
            bsId = msgObj.optString("bsId");
            msgType = msgObj.optString("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same timestamp is written to the notification row and as the conversation's
        // lastMsgTime, so the two agree.
        String cdate = TimeUtils.getTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.NotificationCloums.title, title);
        values.put(DataBaseHelper.NotificationCloums.content, content);
        values.put(DataBaseHelper.NotificationCloums.type, type);
        values.put(DataBaseHelper.NotificationCloums.bsid, bsId);
        values.put(DataBaseHelper.NotificationCloums.actionmsg, actionMsg);
        values.put(DataBaseHelper.NotificationCloums.msgtype, msgType);
        values.put(DataBaseHelper.NotificationCloums.cdate, cdate);
        CzingDBDAO.insertNotification(DataBaseHelper.TB_NOTIFICATION, values);

        // 通知会话行（imageId -3..-9）按 msgType 对应；countNum 为 -1 表示该行已从列表中删除，此时从 0 计起。
        // 推送在并行的线程池里保存：读数与加一写回一次只做一个，同时到的推送都计上
        synchronized (NotificationRunnable.class) {
            CzingMessageBean recent = msgType == null ? null : CzingDBDAO.queryRecentByMsgType(msgType);
            if (recent != null) {
                ContentValues recentValues = new ContentValues();
                // Example: a stored count of 3 becomes 4, and a removed row holding -1 becomes 1,
                // not 0.
                recentValues.put(DataBaseHelper.recentCloums.countNum, Math.max(recent.getMessageNum(), 0) + 1);
                recentValues.put(DataBaseHelper.recentCloums.msgBody, content);
                recentValues.put(DataBaseHelper.recentCloums.lastMsgTime, cdate);
                CzingDBDAO.update(DataBaseHelper.TB_RECENT, recentValues,
                        DataBaseHelper.recentCloums.msgType + "=?", new String[]{msgType});
            }
        }
        Log.d(TAG, "saved notification bsId=" + bsId + ", msgType=" + msgType);
        // Both events are posted after the insert and after the lock is released, so a listener
        // that reads the tables sees this notification.
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
    }
}
