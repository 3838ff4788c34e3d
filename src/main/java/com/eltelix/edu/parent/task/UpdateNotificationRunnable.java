/*
 * Marks notifications read after one is opened and resyncs the conversation row's unread count.
 * run marks by the full bsId, then by each comma-separated part. It then recounts the unread rows
 * of msgType with QueryNoticeNumRunnable.countUnread and writes that count to the recent row
 * unless the row is hidden. Finally it posts the two refresh events.
 */
package com.eltelix.edu.parent.task;

import android.content.ContentValues;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.model.CzingMessageBean;

import de.greenrobot.event.EventBus;

/**
 * 打开通知后标记已读（bsId 可能是逗号分隔的多个 id），通知会话的未读数改为剩下的未读通知数，然后刷新
 */
public class UpdateNotificationRunnable implements Runnable {

    private String bsId;
    private String msgType;

    public UpdateNotificationRunnable(String bsId, String msgType) {
        this.bsId = bsId;
        this.msgType = msgType;
    }

    @Override
    public void run() {
        // 通知按推送里的 bsId 原样保存；合并推送的 bsId 是逗号分隔的多个 id，单独推送过的各条也一并标为已读
        CzingDBDAO.updateNotificationByIdAndMsgType(bsId, msgType);
        // Example: bsId "7,9" marks rows stored as "7,9", then rows stored as "7" and "9". A bsId
        // without a comma is marked once.
        if (bsId.contains(",")) {
            for (String id : bsId.split(",")) {
                CzingDBDAO.updateNotificationByIdAndMsgType(id, msgType);
            }
        }
        // countNum 为 -1 的会话行已从列表删除，保持隐藏
        CzingMessageBean recent = CzingDBDAO.queryRecentByMsgType(msgType);
        if (recent != null && recent.getMessageNum() > -1) {
            ContentValues values = new ContentValues();
            // The count is recomputed from the table rather than decremented, so opening the same
            // notice repeatedly cannot push it below zero.
            values.put(DataBaseHelper.recentCloums.countNum,
                    QueryNoticeNumRunnable.countUnread(CzingDBDAO.queryNewNotification(), msgType));
            CzingDBDAO.update(DataBaseHelper.TB_RECENT, values,
                    DataBaseHelper.recentCloums.msgType + "=?", new String[]{msgType});
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
    }
}
