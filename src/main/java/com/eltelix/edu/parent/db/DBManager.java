/*
 * Keeps one shared DBManager per process and opens SQLite databases through a new DataBaseHelper
 * on each call. The database file name is a static field that the getInstance overloads rewrite,
 * so later open calls use the name from whichever overload ran last. getInstance(Context, String)
 * sets it from the argument. getInstance(Context) fills it from the stored "login_account" value
 * only when it is empty. getInstance() sets it from the current user's account.
 */
package com.eltelix.edu.parent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.util.Util;

/**
 * 数据库管理者
 * 
 * 一次存在
 */
public class DBManager {
    /**
     * Shared by all callers; getDatabaseHelper reads it when called, not when the instance is
     * made.
     */
    public static String databaseName;

    private static DBManager dBManager = null;
    private int version = 1;
    private Context mContext = null;

    private DBManager(Context context) {

        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls change only the database name.
     */
    public static DBManager getInstance(Context context, String dbName) { // 这里需要换成synchronized
        if (dBManager == null) {
            dBManager = new DBManager(context);
        }
        databaseName = dbName;
        return dBManager;
    }

    public static DBManager getInstance(Context context) {
        if (dBManager == null) {
            dBManager = new DBManager(context);
        }
        // Keeps any name already set, even one from another account, and reads the stored value
        // only when the name is null or empty.
        if (databaseName == null || "".equals(databaseName)) {
            Util util = new Util(context);
            databaseName = util.getString("login_account");

        }
        return dBManager;
    }

    public static DBManager getInstance() {
        if (dBManager == null) {
            // Double-checked creation using the application object as context.
            synchronized (DBManager.class) {
                if (dBManager == null) {
                    dBManager = new DBManager(EleduApplication.getInstance());
                }
            }
        }
        // Rewrites the name on every call, even when the instance already exists.
        databaseName = EleduApplication.getInstance().getUserBean().getAccount();
        return dBManager;
    }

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

    public DataBaseHelper getDatabaseHelper() {
        // Passes DataBaseHelper.DB_NEW_VERSION as the schema version, not the version field.
        return new DataBaseHelper(mContext, databaseName, null, DataBaseHelper.DB_NEW_VERSION);
    }
}
