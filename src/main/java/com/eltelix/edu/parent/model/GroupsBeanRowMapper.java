/*
 * Maps one row of the groups table into a GroupsBean, reading thirteen text columns by name and
 * passing each value through unchanged.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class GroupsBeanRowMapper implements SQLiteTemplate.RowMapper<GroupsBean>{

	@Override
	public GroupsBean mapRow(Cursor cursor, int index) {
		// Because columns are looked up by name, the query's column order is free, but all
		// thirteen names in DataBaseHelper.groupsCloums must appear in the result.
		int idIndex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.id);
		int nameindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.name);
		int logoindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.logo);
		int countindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.count);
		int introindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.intro);
		int statueindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.statue);
		int typeindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.type);
		int createNameindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.createName);
		int styleindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.style);
		int locationindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.location);
		int schoolNameindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.schoolName);
		int tagindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.tag);
		int cdateindex=cursor.getColumnIndex(DataBaseHelper.groupsCloums.cdate);
		
		String id=cursor.getString(idIndex);
		String name=cursor.getString(nameindex);
		String logo=cursor.getString(logoindex);
		// The member count is read as text rather than an integer, so whatever the column holds
		// reaches the bean without a numeric check.
		String count=cursor.getString(countindex);
		String intro=cursor.getString(introindex);
		// statue is passed along as raw text, and its values are not interpreted here.
		String statue=cursor.getString(statueindex);
		String type=cursor.getString(typeindex);
		String createName=cursor.getString(createNameindex);
		String style=cursor.getString(styleindex);
		String location=cursor.getString(locationindex);
		String schoolName=cursor.getString(schoolNameindex);
		String tag=cursor.getString(tagindex);
		String cdate=cursor.getString(cdateindex);
		
		GroupsBean groupsBean=new GroupsBean();
		groupsBean.setId(id);
		groupsBean.setName(name);
		groupsBean.setLogo(logo);
		// Two column names differ from their bean setters: count goes to setMemberCount and cdate
		// goes to setCtime. Keep that pairing when adding fields.
		groupsBean.setMemberCount(count);
		groupsBean.setIntro(intro);
		groupsBean.setStatue(statue);
		groupsBean.setType(type);
		groupsBean.setCreateName(createName);
		groupsBean.setStyle(style);
		groupsBean.setLocation(location);
		groupsBean.setSchoolName(schoolName);
		groupsBean.setTag(tag);
		groupsBean.setCtime(cdate);
		
		return groupsBean;
	}

}
