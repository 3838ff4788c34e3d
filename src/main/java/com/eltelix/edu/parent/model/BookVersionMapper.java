/*
 * Converts the current row of a book version query into a BookVersionBean. Each column is read by
 * name, so the query's column order does not matter.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

public class BookVersionMapper implements SQLiteTemplate.RowMapper<BookVersionBean>
{
    @Override
    public BookVersionBean mapRow(Cursor cursor, int index)
    {
        // Column positions are looked up on every call. The cursor must already be on a row, and
        // its result must include all four columns named in DataBaseHelper.bookVersionSvcCloums.
        int bookVersionIdIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookVersionId);
        int bookNameIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookName);
        int bookRemarkIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.bookRemark);
        int createTimeIndex = cursor.getColumnIndex(DataBaseHelper.bookVersionSvcCloums.createTime);
        String bookVersionId = cursor.getString(bookVersionIdIndex);
        String bookName = cursor.getString(bookNameIndex);
        String bookRemark = cursor.getString(bookRemarkIndex);
        String createTime = cursor.getString(createTimeIndex);
        BookVersionBean bookVersionBean = new BookVersionBean();
        bookVersionBean.setBookVersionId(bookVersionId);
        bookVersionBean.setBookName(bookName);
        bookVersionBean.setBookRemark(bookRemark);
        bookVersionBean.setCreateTime(createTime);
        return bookVersionBean;
    }
    
}
