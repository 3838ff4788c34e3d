/*
 * Converts one row of the friend request table into a NewFriendBean, reading six text columns by
 * name and copying them into the bean without parsing.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

/**
 * 好友请求对应bean
 */
public class NewFriendBeanRowMapper implements SQLiteTemplate.RowMapper<NewFriendBean> {

    @Override
    public NewFriendBean mapRow(Cursor cursor, int index) {
        // Every column used here from DataBaseHelper.friendsRequestCloums must be in the query
        // result, though its position does not matter.
        int accountIndex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.account);
        int imageindex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.image);
        int uidindex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.uid);
        int userNameindex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.userName);
        int nicknameIndex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.nickName);
        int typeIndex = cursor.getColumnIndex(DataBaseHelper.friendsRequestCloums.type);

        String account = cursor.getString(accountIndex);
        String image = cursor.getString(imageindex);
        String uid = cursor.getString(uidindex);
        String userName = cursor.getString(userNameindex);
        String nickName = cursor.getString(nicknameIndex);
        String type = cursor.getString(typeIndex);

        NewFriendBean newFriendBean = new NewFriendBean();
        newFriendBean.setAccount(account);
        newFriendBean.setNickName(nickName);
        // The image column is stored on the bean as its avatar; the other columns keep matching
        // names.
        newFriendBean.setAvatar(image);

        newFriendBean.setUserName(userName);
        newFriendBean.setUid(uid);
        // type is copied as raw text, with no mapping to a fixed set of values.
        newFriendBean.setType(type);

        return newFriendBean;
    }
}
