/*
 * Maps the cursor's current row of the sync book table into a new SyncBookBean that describes a
 * textbook by phase, grade, term, subject code, book version, revision number and name. Callers of
 * SQLiteTemplate.RowMapper hand it a cursor already on a row. It reads seven columns by name, all
 * as strings, and ignores the index argument.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class SyncBookMapper implements SQLiteTemplate.RowMapper<SyncBookBean> {

    @Override
    public SyncBookBean mapRow(Cursor cursor, int index) {
        // Indices come from column names, so the query's column order is free, but all seven
        // columns must be selected, since getColumnIndex returns -1 for a missing one.
        int phaseIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.phase);
        int gradeIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.grade);
        int termIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.term);
        int subjectCodeIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.subjectCode);
        int bookVersionIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.bookVersion);
        int revisionNumIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.revisionNum);
        int syncBookNameIndex = cursor
                .getColumnIndex(DataBaseHelper.syncBookSvcCloums.syncBookName);

        // Every field, revisionNum included, is read as text with no conversion, so a numeric
        // value arrives as its string form and any comparison on it is textual.
        String phase = cursor.getString(phaseIndex);
        String grade = cursor.getString(gradeIndex);
        String term = cursor.getString(termIndex);
        String subjectCode = cursor.getString(subjectCodeIndex);
        String bookVersion = cursor.getString(bookVersionIndex);
        String revisionNum = cursor.getString(revisionNumIndex);
        String syncBookName = cursor.getString(syncBookNameIndex);

        SyncBookBean syncBookBean = new SyncBookBean();
        syncBookBean.setPhase(phase);
        syncBookBean.setGrade(grade);
        syncBookBean.setTerm(term);
        syncBookBean.setSubjectCode(subjectCode);
        syncBookBean.setBookVersion(bookVersion);
        syncBookBean.setRevisionNum(revisionNum);
        syncBookBean.setSyncBookName(syncBookName);
        return syncBookBean;
    }

}
