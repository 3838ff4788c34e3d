/*
 * Builds a MemberBean from one row of the friends table, mapping column names onto differently
 * named bean fields.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

/**   
 * 好友表对应bean
 */
public class MemberBeanRowMapper implements SQLiteTemplate.RowMapper<MemberBean> {

	@Override
	public MemberBean mapRow(Cursor cursor, int index) {
		// Indexes come from DataBaseHelper.friendsCloums names, so each of these eight columns
		// must be in the query result.
		int accountIndex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.account);
		int emailindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.email);
		int imageindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.image);
		int nickNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.nickName);
		int phoneindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.phone);
		int troopNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.troopName);
		int uidindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.uid);
		int userNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.userName);

		String account = cursor.getString(accountIndex);
		String image = cursor.getString(imageindex);
		String email = cursor.getString(emailindex);
		String nickName = cursor.getString(nickNameindex);
		cursor.getString(phoneindex);
		String troopName = cursor.getString(troopNameindex);
		String uid = cursor.getString(uidindex);
		String userName = cursor.getString(userNameindex);

		MemberBean memberBean = new MemberBean();
		// account fills both the account and xid fields. image becomes the avatar, userName the
		// real name and nickName the uName, so the bean's names do not follow the table's.
		memberBean.setAccount(account);
		memberBean.setXid(account);
		memberBean.setAvatar(image);

		memberBean.setEmail(email);
		memberBean.setRealName(userName);
		memberBean.setUid(uid);
		memberBean.setuName(nickName);
		memberBean.setUid(uid);
		memberBean.setTroopName(troopName);

		return memberBean;
	}

}
