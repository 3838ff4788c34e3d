/*
 * Maps the cursor's current row of the notification table to a new NotificationBean by copying
 * seven text columns across one to one. It never moves the cursor, so whoever calls mapRow must
 * position it first, and the index argument is ignored.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class NotificationBeanRowMapper implements SQLiteTemplate.RowMapper<NotificationBean> {
    @Override
    public NotificationBean mapRow(Cursor cursor, int index) {

        // Each index is resolved by column name rather than position, so the query's column order
        // is free, but every one of the seven columns must be selected; a missing one gives -1.
        final int titleIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.title);

        final int bsidIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.bsid);

        final int contentIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.content);

        final int typeIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.type);

        final int msgTypeIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.msgtype);

        final int cdateIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.cdate);

        final int actionMsgIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.actionmsg);

        // All seven fields, type, msgtype and cdate included, are read as strings with no parsing
        // or checks, so a numeric or date value arrives exactly as its stored text.
        String bsid = cursor.getString(bsidIndex);

        String title = cursor.getString(titleIndex);

        String content = cursor.getString(contentIndex);

        String type = cursor.getString(typeIndex);

        String msgType = cursor.getString(msgTypeIndex);

        String cdate = cursor.getString(cdateIndex);

        String actionMsg = cursor.getString(actionMsgIndex);

        NotificationBean notificationBean = new NotificationBean();

        // The bsid column goes to setBsId; each other setter matches its column name.
        notificationBean.setBsId(bsid);
        notificationBean.setTitle(title);
        notificationBean.setContent(content);
        notificationBean.setType(type);
        notificationBean.setMsgType(msgType);
        notificationBean.setCdate(cdate);
        notificationBean.setActionMsg(actionMsg);
        return notificationBean;
    }
}
