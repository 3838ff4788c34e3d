/*
 * Wraps each database call in an open, run, close cycle on connections from DBManager. Writes go
 * through write, whose finally closes the database even when the statement throws. Reads copy
 * every row into objects through RowMapper before the cursor and database are closed, so the
 * returned values no longer depend on either.
 */
package com.eltelix.edu.parent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板：每次操作打开 DBManager 的数据库，做完关闭；查询结果由 RowMapper 逐行转换。
 */
public class SQLiteTemplate {

    /**
     * 把游标的当前行转成一个对象
     */
    public interface RowMapper<T> {
        /**
         * index is the row's 0-based position in the result. The cursor already sits on that row
         * and is closed after mapping, so implementations copy values out instead of keeping the
         * cursor.
         */
        T mapRow(Cursor cursor, int index);
    }

    private DBManager dBManager;

    private SQLiteTemplate(DBManager dBManager) {
        this.dBManager = dBManager;
    }

    /**
     * isTransaction: every caller passes false; each operation runs on its own.
     */
    public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
        // Returns a new template on each call; the flag is neither stored nor read.
        return new SQLiteTemplate(dBManager);
    }

    private interface Write {
        long run(SQLiteDatabase db);
    }

    private long write(Write write) {
        SQLiteDatabase db = dBManager.openWritableDatabase();
        try {
            return write.run(db);
        } finally {
            dBManager.closeDatabase(db, null);
        }
    }

    public long insert(final String table, final ContentValues values) {
        return write(new Write() {
            @Override
            public long run(SQLiteDatabase db) {
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                return db.insert(table, null, values);
            }
        });
    }

    public int update(final String table, final ContentValues values, final String whereClause,
                      final String[] whereArgs) {
        // SQLiteDatabase.update returns an int, so narrowing the long from write back to int loses
        // nothing.
        return (int) write(new Write() {
            @Override
            public long run(SQLiteDatabase db) {
                return db.update(table, values, whereClause, whereArgs);
            }
        });
    }

    /**
     * whereClause 为 null 时删除全部
     */
    public int deleteByCondition(final String table, final String whereClause, final String[] whereArgs) {
        return (int) write(new Write() {
            @Override
            public long run(SQLiteDatabase db) {
                return db.delete(table, whereClause, whereArgs);
            }
        });
    }

    /**
     * 查询得到的行数
     */
    public int getCount(String sql, String[] args) {
        SQLiteDatabase db = dBManager.openReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            // An empty result gives 0, which isExistsBySQL reads as false.
            return cursor.getCount();
        } finally {
            dBManager.closeDatabase(db, cursor);
        }
    }

    public boolean isExistsBySQL(String sql, String[] args) {
        return getCount(sql, args) > 0;
    }

    public boolean isExistsByField(String table, String field, String value) {
        // table and field are pasted into the SQL text, so they must be plain table and column
        // names; only value is bound through the ? placeholder.
        return isExistsBySQL("select * from " + table + " where " + field + "=?", new String[]{value});
    }

    /**
     * 第一行，没有时为 null
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        SQLiteDatabase db = dBManager.openReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            // Only the first row is mapped, always with index 0; any further rows are ignored.
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
        } finally {
            dBManager.closeDatabase(db, cursor);
        }
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        SQLiteDatabase db = dBManager.openReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            return mapAll(rowMapper, cursor);
        } finally {
            dBManager.closeDatabase(db, cursor);
        }
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql) {
        return queryForList(rowMapper, sql, null);
    }

    /**
     * 分页：第 pageNo 页（从 0 起），每页 pageSize 行
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int pageNo, int pageSize) {
        // Appends an offset,count limit. For example, pageNo 2 with pageSize 20 gives " limit
        // 40,20", which is rows 41 to 60. sql must not already carry a limit clause.
        return queryForList(rowMapper, sql + " limit " + (pageNo * pageSize) + "," + pageSize, null);
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy,
                                    String limit) {
        SQLiteDatabase db = dBManager.openReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            return mapAll(rowMapper, cursor);
        } finally {
            dBManager.closeDatabase(db, cursor);
        }
    }

    private <T> List<T> mapAll(RowMapper<T> rowMapper, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        int index = 0;
        // A fresh cursor sits before the first row, so moveToNext visits each row once from the
        // start while index counts 0, 1, 2 in step.
        while (cursor.moveToNext()) {
            list.add(rowMapper.mapRow(cursor, index++));
        }
        return list;
    }
}
