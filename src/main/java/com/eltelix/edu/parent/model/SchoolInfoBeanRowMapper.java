/*
 * Converts the cursor's current row of the school info table into a new SchoolInfoBean holding the
 * school id and four text sections: introduce, dynamics, education affairs and notices. Like the
 * other row mappers here, it finds columns by name, reads them all as strings and leaves the
 * cursor where it is.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class SchoolInfoBeanRowMapper implements SQLiteTemplate.RowMapper<SchoolInfoBean> {

    @Override
    public SchoolInfoBean mapRow(Cursor cursor, int index) {
        // Looking indices up by name makes the mapper independent of column order, but all five
        // columns must be selected, because a missing one gives index -1.
        int schoolIdIndex = cursor
                .getColumnIndex(DataBaseHelper.schoolInfoCloums.schoolId);
        int introduceIndex = cursor
                .getColumnIndex(DataBaseHelper.schoolInfoCloums.introduce);
        int dynamicsIndex = cursor
                .getColumnIndex(DataBaseHelper.schoolInfoCloums.dynamics);
        int educationAffairsIndex = cursor
                .getColumnIndex(DataBaseHelper.schoolInfoCloums.educationAffairs);
        int noticesIndex = cursor
                .getColumnIndex(DataBaseHelper.schoolInfoCloums.notices);
        String schoolId = cursor.getString(schoolIdIndex);
        String introduce = cursor.getString(introduceIndex);
        String dynamics = cursor.getString(dynamicsIndex);
        String educationAffairs = cursor.getString(educationAffairsIndex);
        String notices = cursor.getString(noticesIndex);
        SchoolInfoBean schoolInfoBean = new SchoolInfoBean();
        schoolInfoBean.setSchoolId(schoolId);
        schoolInfoBean.setIntroduce(introduce);
        schoolInfoBean.setDynamics(dynamics);
        schoolInfoBean.setEducationAffairs(educationAffairs);
        schoolInfoBean.setNotices(notices);
        return schoolInfoBean;
    }

}
