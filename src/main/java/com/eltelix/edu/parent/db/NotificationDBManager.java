/*
 * Keeps one shared NotificationDBManager per process for a database file whose name is always
 * "notification_db". Every getInstance overload returns the same object, built with whichever
 * context reached it first. Each open call creates a new NotificationDataBaseHelper at
 * NotificationDataBaseHelper.DB_NEW_VERSION, and that helper creates or rebuilds the notification
 * table.
 */
package com.eltelix.edu.parent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltelix.edu.parent.main.EleduApplication;

/**
 * 数据库管理者
 * 
 * 一次存在
 */
public class NotificationDBManager {
    /**
     * Never reassigned here, so every helper opens the same file.
     */
    public static String databaseName= "notification_db";
    private static NotificationDBManager dBManager = null;
    private int version = 1;
    private Context mContext = null;

    private NotificationDBManager(Context context) {

        mContext = context;
    }

    /**
     * dbName is ignored; the file name stays "notification_db".
     */
    public static NotificationDBManager getInstance(Context context, String dbName) { // 这里需要换成synchronized
        if (dBManager == null) {
            dBManager = new NotificationDBManager(context);
        }
        return dBManager;
    }

    public static NotificationDBManager getInstance(Context context) {
        if (dBManager == null) {
            dBManager = new NotificationDBManager(context);
        }

        return dBManager;
    }


    public static NotificationDBManager getInstance() {
        if (dBManager == null) {

            // Uses the application object as context when no instance exists yet.
            dBManager = new NotificationDBManager(EleduApplication.getInstance());

        }

        return dBManager;
    }

    /**
     * Either argument may be null. The database is closed before the cursor.
     */
    public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
        if (dataBase != null) {
            dataBase.close();
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    public SQLiteDatabase openReadableDatabase() {
        return getDatabaseHelper().getReadableDatabase();
    }

    public SQLiteDatabase openWritableDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    public NotificationDataBaseHelper getDatabaseHelper() {
        // With version 2, a file still at version 1 gets onUpgrade(1, 2), which drops and
        // recreates the table and loses its stored rows.
        return new NotificationDataBaseHelper(mContext, databaseName, null, NotificationDataBaseHelper.DB_NEW_VERSION);
    }
}
