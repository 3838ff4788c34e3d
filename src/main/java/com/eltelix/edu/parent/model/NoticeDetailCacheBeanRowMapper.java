/*
 * Reads only the cursor's current row and never moves it, so the caller (normally SQLiteTemplate)
 * must position it first; it copies the notice id and detail text into a new NoticeDetailCacheBean
 * and ignores the index argument.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class NoticeDetailCacheBeanRowMapper implements SQLiteTemplate.RowMapper<NoticeDetailCacheBean> {

    @Override
    public NoticeDetailCacheBean mapRow(Cursor cursor, int index) {
        // Columns are found by name on each call, so the query's column order does not matter, but
        // both columns must be selected, since getColumnIndex returns -1 for an absent one.
        int noticeIdIndex = cursor
                .getColumnIndex(DataBaseHelper.noticeDetailCacheCloums.noticeId);
        final int detailIndex = cursor
                .getColumnIndex(DataBaseHelper.noticeDetailCacheCloums.detail);
        String noticeId = cursor.getString(noticeIdIndex);
        String detail = cursor.getString(detailIndex);
        NoticeDetailCacheBean noticeDetailCacheBean = new NoticeDetailCacheBean();
        noticeDetailCacheBean.setNoticeId(noticeId);
        noticeDetailCacheBean.setDetail(detail);
        return noticeDetailCacheBean;
    }

}
