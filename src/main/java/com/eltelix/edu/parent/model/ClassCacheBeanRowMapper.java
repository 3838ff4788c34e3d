/*
 * Builds one ClassCacheBean from the cursor's current row of the class cache table, copying the
 * four text columns straight into the bean without parsing them.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

//缓存数据库
public class ClassCacheBeanRowMapper implements SQLiteTemplate.RowMapper<ClassCacheBean> {
	@Override
	public ClassCacheBean mapRow(Cursor cursor, int index) {
		// Indexes come from the column names in DataBaseHelper.classCacheCloums. The query may
		// select the columns in any order but must include all four.
		int classIdIndex = cursor.getColumnIndex(DataBaseHelper.classCacheCloums.classId);
		int scheduleIndex = cursor.getColumnIndex(DataBaseHelper.classCacheCloums.schedule);
		int homeworksIndex = cursor.getColumnIndex(DataBaseHelper.classCacheCloums.homeworks);
		int noticesIndex = cursor.getColumnIndex(DataBaseHelper.classCacheCloums.notices);

		String classId = cursor.getString(classIdIndex);
		String schedule = cursor.getString(scheduleIndex);
		String homeworks = cursor.getString(homeworksIndex);
		String notices = cursor.getString(noticesIndex);

		ClassCacheBean classCacheBean = new ClassCacheBean();
		classCacheBean.setClassId(classId);
		classCacheBean.setSchedule(schedule);
		classCacheBean.setHomeworks(homeworks);
		classCacheBean.setNotices(notices);

		return classCacheBean;
	}

}
