/*
 * Opens a SQLite database holding one notification table: an autoincrement _id plus seven TEXT
 * columns. The CREATE and DROP statements are built from the NotificationCloums names when the
 * class is initialized. onCreate runs the create statement on a new file. onUpgrade drops and
 * rebuilds the table for the version pairs it checks, which discards every stored row.
 */
package com.eltelix.edu.parent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 推送消息表
 * 
 */

public class NotificationDataBaseHelper extends SQLiteOpenHelper{

    private static final String TAG = NotificationDataBaseHelper.class.getSimpleName();

    private static NotificationDataBaseHelper mInstance = null;

    public NotificationDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not forwarded; passing null gives the default cursor type.
        super(context, name, null, version);
        // Static, so every construction overwrites the context held for all instances.
        mContext = context;
    }

    public static final String TB_NOTIFICATION = "notification";
    public static final String DROP_TB_NOTIFICATION = "DROP TABLE IF EXISTS "
        + TB_NOTIFICATION;
    /**
     * IF NOT EXISTS makes this a no-op when the table is already present.
     */
    public static final String CREATE_TB_NOTIFICATION = "CREATE TABLE IF NOT EXISTS "
        + TB_NOTIFICATION
        + " ("
        + NotificationCloums.id
        + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
        + NotificationCloums.title + "  TEXT,"// 主题
        + NotificationCloums.content + "  TEXT,"// 内容
        + NotificationCloums.type + "  TEXT,"// 消息类型
        + NotificationCloums.bsid + "  TEXT,"// 班级id
        + NotificationCloums.actionmsg + "  TEXT,"// 点击后跳转消息id
        + NotificationCloums.msgtype + "  TEXT,"// 点击后跳转详情中的字段消息类型
        + NotificationCloums.cdate + " TEXT" // 时间
        + ")";
    /**
     * The names are static but not final. The SQL strings copy them once at class initialization,
     * so later changes would not reach those statements.
     */
    public static class NotificationCloums{
        public static     String id="_id";
        public static     String title="title";
        public static     String content="content";
        public static     String type="type";
        public static     String cdate="cdate";
        public static     String bsid="bsid";
        public static     String actionmsg="actionmsg";
        public static     String msgtype="msgtype";
    }

    public static String DB_NAME = "";
    public static int DB_VERSION = 1;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on files stored at a lower version.
     */
    public static int DB_NEW_VERSION = 2;
    static Context mContext = null;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");

        db.execSQL(CREATE_TB_NOTIFICATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade: oldVersion,newVersion:" + oldVersion + ","
            + newVersion);
        // Example: (1, 2) takes this branch; (1, 3) takes the next; (2, 3) the one after.
        // Something like (3, 4) matches no branch and leaves the table unchanged.
        if (newVersion == DB_NEW_VERSION) {
            db.execSQL(DROP_TB_NOTIFICATION);
            db.execSQL(CREATE_TB_NOTIFICATION);

        } else if (oldVersion == 1 && oldVersion < newVersion) {
            db.execSQL(DROP_TB_NOTIFICATION);
            db.execSQL(CREATE_TB_NOTIFICATION);

        }else if (oldVersion == 2 && oldVersion < newVersion) {
            db.execSQL(DROP_TB_NOTIFICATION);
            db.execSQL(CREATE_TB_NOTIFICATION);

        }

    }

}
