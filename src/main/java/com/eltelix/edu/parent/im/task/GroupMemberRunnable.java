/*
 * Replaces the cached member rows of one group. run deletes every groupMember row with the given
 * groupId and inserts one row per MemberBean, stamped with that groupId and groupName. It then
 * posts CONTRACT_GET on the default EventBus so listeners can reload. The list, groupId and
 * groupName are fixed at construction and only read in run.
 */
package com.eltelix.edu.parent.im.task;

import android.content.ContentValues;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.model.MemberBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupMemberRunnable implements Runnable {

    private static final String TAG = GroupMemberRunnable.class.getSimpleName();
 
    List<MemberBean> list;
    String groupId;
    String groupName;
    
    public GroupMemberRunnable(List<MemberBean> list,String groupId,String groupName) {
        this.list = list;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public void run() {
    	// Deleting first makes run a full replacement: members missing from the new list
    	// disappear, and running twice does not duplicate rows.
    	CzingDBDAO.delete("groupMember", DataBaseHelper.groupMemberCloums.groupId+"=?", new String[]{groupId});
    	System.out.println("-----groupId=" + groupId );
    	// An empty list leaves the group with no member rows. The delete above has already
    	// happened before the list is read.
    	for(int i=0; i<list.size(); i++){
    		MemberBean bean = list.get(i);
    		ContentValues contentValues = new ContentValues();
    		//用户账号
    		contentValues.put(DataBaseHelper.groupMemberCloums.account,bean.getAccount());
    		//用户名称
    		contentValues.put(DataBaseHelper.groupMemberCloums.userName,bean.getRealName());
    		//用户 昵称
    		contentValues.put(DataBaseHelper.groupMemberCloums.nickName,bean.getuName());
    		//群昵称
    		contentValues.put(DataBaseHelper.groupMemberCloums.gNickName,bean.getgNickName());
    		//群Id
    		contentValues.put(DataBaseHelper.groupMemberCloums.groupId,groupId);
    		//用户头像
    		contentValues.put(DataBaseHelper.groupMemberCloums.avatarSmall,bean.getAvatar());
    		//群名称
    		contentValues.put(DataBaseHelper.groupMemberCloums.groupName,groupName);
    		// cdate is filled from the bean's message time.
    		contentValues.put(DataBaseHelper.groupMemberCloums.cdate,bean.getMsgTime());
    		CzingDBDAO.insert("groupMember", contentValues);
    	}
    	// Posted once after the loop, so listeners see the group's complete new member set rather
    	// than a partial one.
    	EventBus.getDefault().post(
                ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
    	// 更新数据
    }

}
