/*
 * Turns one row of the group member table into a GroupMemberBean, copying each of its eight text
 * columns into the matching bean field with no parsing or defaults.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

/**
 * 群成员表对应bean
 */
public class GroupMemberBeanRowMapper implements SQLiteTemplate.RowMapper<GroupMemberBean> {

	@Override
	public GroupMemberBean mapRow(Cursor cursor, int index) {
		// Each index is looked up by its column name in DataBaseHelper.groupMemberCloums. The
		// select list can be in any order, but every one of these columns must be present in the
		// result.
		int accountIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.account);
		int groupNameIndex = cursor
				.getColumnIndex(DataBaseHelper.groupMemberCloums.groupName);
		int groupIdIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.groupId);
		int nickNameindex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.nickName);
		// gNickName is a separate column from nickName and is kept apart in the bean.
		int gNickNameindex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.gNickName);
		int userNameindex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.userName);
		int roleIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.role);
		int avatarSmallindex = cursor
				.getColumnIndex(DataBaseHelper.groupMemberCloums.avatarSmall);

		String account = cursor.getString(accountIndex);
		String groupName = cursor.getString(groupNameIndex);
		String groupId = cursor.getString(groupIdIndex);
		String nickName = cursor.getString(nickNameindex);
		String gNickName = cursor.getString(gNickNameindex);
		String userName = cursor.getString(userNameindex);
		String avatarSmall = cursor.getString(avatarSmallindex);
		// Role is carried as text, not converted to a number or enum.
		String role = cursor.getString(roleIndex);
		GroupMemberBean groupMemberBean = new GroupMemberBean();
		groupMemberBean.setAccount(account);
		groupMemberBean.setGroupName(groupName);
		groupMemberBean.setGroupId(groupId);
		groupMemberBean.setNickName(nickName);
		groupMemberBean.setgNickName(gNickName);
		groupMemberBean.setUserName(userName);
		groupMemberBean.setAvatarSmall(avatarSmall);
		groupMemberBean.setRole(role);

		return groupMemberBean;
	}
}
