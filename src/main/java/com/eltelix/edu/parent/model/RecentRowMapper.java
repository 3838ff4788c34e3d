/*
 * Builds a CzingMessageBean from one row of the recent table: peer id and name, owner, last
 * message body, type and extra type, last message time, a count and avatar data. Text columns are
 * read with getString and three numeric ones with getInt, and the stored type string is turned
 * back into a Smack Message.Type. Only the cursor's current row is read, and the index argument is
 * ignored.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;
import android.util.Log;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

import org.jivesoftware.smack.packet.Message;

public class RecentRowMapper implements SQLiteTemplate.RowMapper<CzingMessageBean> {

    @Override
    public CzingMessageBean mapRow(Cursor cursor, int index) {
        final int fromIdIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.fromId);
        final int nameIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.name);


        final int ownerIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.msgOwner);

        int msgBodyIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.msgBody);
        int msgTypeIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.msgType);
        int extTypeIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.extType);
        int timeIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.lastMsgTime);
        int numIndex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.countNum);

        final int imageindex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.image);
        final int imageIdindex = cursor
                .getColumnIndex(DataBaseHelper.recentCloums.imageId);

        String fromIdString = cursor.getString(fromIdIndex);
        String nameString = cursor.getString(nameIndex);
        String ownerString = cursor.getString(ownerIndex);

        String msgBodyString = cursor.getString(msgBodyIndex);
        String msgTypeString = cursor.getString(msgTypeIndex);
        // extType, countNum and imageId are read with getInt, so the cursor converts the stored
        // value to an int rather than this code parsing text.
        int extTypeInt = cursor.getInt(extTypeIndex);
        String timeString = cursor.getString(timeIndex);

        int numInt = cursor.getInt(numIndex);
        String imageString = cursor.getString(imageindex);
        int imageId = cursor.getInt(imageIdindex);

        // Logs id, name and owner joined with no separator, at verbose level, for every mapped
        // row.
        Log.v("queryRecent", fromIdString + nameString + ownerString);
        CzingMessageBean cmb = new CzingMessageBean();
        cmb.setFrom(fromIdString);
        cmb.setFromNick(nameString);
        // The owner column is stored in the bean's resource field through setResouce.
        cmb.setResouce(ownerString);

        cmb.setMessage(msgBodyString);
        cmb.setExtType(extTypeInt);
        cmb.setReceiveTime(timeString);
        cmb.setAvatar(imageString);
        cmb.setAvatarId(imageId);
        // Only the exact text chat, the name of Message.Type.chat, becomes chat; anything else,
        // such as normal, headline or null, becomes groupchat. Calling equals on the constant
        // keeps a null column from throwing.
        if (Message.Type.chat.name().equals(msgTypeString)) {
            cmb.setType(Message.Type.chat);
        } else {
            cmb.setType(Message.Type.groupchat);
        }
        cmb.setMessageNum(numInt);


        return cmb;
    }

}
