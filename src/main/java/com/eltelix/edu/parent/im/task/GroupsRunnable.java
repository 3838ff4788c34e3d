/*
 * Replaces the whole local groups table with the given list. run clears every row and inserts one
 * row per GroupsBean, copying its fields into the matching groupsCloums columns and logging each
 * name. It then posts CONTRACT_GET on the default EventBus. The list is held from construction and
 * only read in run.
 */
package com.eltelix.edu.parent.im.task;

import android.content.ContentValues;
import android.util.Log;

import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.db.CzingDBDAO;
import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.model.GroupsBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupsRunnable implements Runnable {

    private static final String TAG = GroupsRunnable.class.getSimpleName();
    List<GroupsBean> list;
    public GroupsRunnable(List<GroupsBean> list) {
        this.list = list;
    }

    @Override
    public void run() {
    		// This clears every group, not just one group's rows, so the list must be the complete
    		// set: any group not in it is dropped from the table.
    		CzingDBDAO.deleteAll("groups");
    		// An empty list leaves the table empty but still posts the event below.
    		for(int i=0; i<list.size(); i++){
    			GroupsBean bean = list.get(i);
    			ContentValues contentValues = new ContentValues();
    			// 群id
    			contentValues.put(DataBaseHelper.groupsCloums.id,bean.getId());
    			// 群创建时间
    			contentValues.put(DataBaseHelper.groupsCloums.cdate,bean.getCtime());
    			// 群人数
    			contentValues.put(DataBaseHelper.groupsCloums.count,bean.getMemberCount());
    			// 群创建人
    			contentValues.put(DataBaseHelper.groupsCloums.createName,bean.getCreateName());
    			// 群简介
    			contentValues.put(DataBaseHelper.groupsCloums.intro,bean.getIntro());
    			// 群详细地址
    			contentValues.put(DataBaseHelper.groupsCloums.location,bean.getLocation());
    			// 群头像
    			contentValues.put(DataBaseHelper.groupsCloums.logo,bean.getLogo());
    			// 群名称
    			contentValues.put(DataBaseHelper.groupsCloums.name,bean.getName());
    			// 群所属学校
    			contentValues.put(DataBaseHelper.groupsCloums.schoolName,bean.getSchoolName());
    			// 群状态
    			contentValues.put(DataBaseHelper.groupsCloums.statue,bean.getStatue());
    			// 群类型
    			contentValues.put(DataBaseHelper.groupsCloums.style,bean.getStyle());
    			// 群分类
    			contentValues.put(DataBaseHelper.groupsCloums.type,bean.getType());
    			// 群标签
    			contentValues.put(DataBaseHelper.groupsCloums.tag,bean.getTag());
    			CzingDBDAO.insert("groups", contentValues);
    			Log.d(TAG, "-----------------------------bean.getName()="+bean.getName());
    		}
    		// Posted once after all inserts, so listeners reading the groups table see the full
    		// new set.
    		EventBus.getDefault().post(
                ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
    	// 更新数据
    }

}
