/*
 * Defines the local SQLite schema for the app and builds it through Android's SQLiteOpenHelper.
 * Table names, column-name constants (in nested classes) and DROP, CREATE and INSERT statements
 * are all held as strings, and onCreate and onUpgrade run them in a fixed order. On a new file,
 * onCreate creates every table and then seeds the recent table with fixed placeholder rows.
 * onUpgrade chooses one of three paths from the old and new version numbers: a full
 * drop-and-rebuild, a partial rebuild from version 1, or a migration from version 2 that splits
 * historyMsg into two tables. Most CREATE strings are built by concatenating the nested column
 * constants, so column names and table schemas must be kept in step.
 */
package com.eltelix.edu.parent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework calls onCreate when the file has no schema yet, and onUpgrade when the file's
 * stored version is lower than the version given to the constructor. SQLiteOpenHelper wraps each
 * of these calls in a transaction, so an execSQL that throws rolls back the whole step and the
 * stored version stays unchanged.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// 数据库里面的所有表
	public static final String TB_VACRD = "vacrd";// 帐户信息表

	public static final String TB_FRIENDS = "friends"; // 好友表
	public static final String TB_FRIENDSREQUEST = "friendsRequest"; // 好友申请表
	public static final String TB_TROOPINFO = "troopInfo"; // 组表

	/**
	 * Each name from here down must match the table name written literally inside its CREATE and
	 * DROP strings, so renaming a table means editing all three.
	 */
	public static final String TB_RESOURCE = "resourceInfo";

	public static final String TB_SCHOOL_INFO = "schoolInfo";

	public static final String TB_CLASS_CACHE = "class_cache";

	public static final String TB_NOTICEDETAIL_CACHE = "noticedetail_cache";

	public static final String TB_BOOK_VERSION_SVC = "book_version_svc";

	public static final String TB_SYNC_BOOK_SVC = "sync_book_svc";

	/**
	 * onCreate never creates this table; it appears only in the version-2 upgrade, which moves its
	 * conference rows into groupHistoryMsg and renames the remaining table to singleHistoryMsg,
	 * and in the drop lists.
	 */
	public static final String TB_HISTORYMSG = "historyMsg";

	public static final String TB_SINGLEHISTORYMSG = "singleHistoryMsg";// 单聊消息表

	public static final String TB_GROUPHISTORYMSG = "groupHistoryMsg";// 群聊消息表

	public static final String TB_RECENT = "recent"; // 最近联系表

	public static final String TB_GROUPS = "groups"; // 圈子表

	public static final String TB_FOLLOWINGS = "followings"; // 关注的人表

	public static final String TB_GROUPMEMBER = "groupMember"; // 圈子成员表
	public static final String TB_NOTIFICATION = "notification";// 通知表

	/**
	 * Runs in the version-2 path only after the conference rows have been copied out and deleted,
	 * so the renamed table holds only the one-to-one chat rows.
	 */
	public static final String ALERT_TB_HISTORYMSG = "ALTER TABLE historyMsg RENAME TO singleHistoryMsg;";

	// 模块类型：本地--值为0
	public static final String MODULE_TYPE_LOCAL = "0";

	/**
	 * Every DROP uses IF EXISTS, so dropping a table that this file never created (for example
	 * historyMsg after its rename) does not throw and abort the upgrade transaction.
	 */
	public static final String DROP_TB_VACRD = "DROP TABLE IF EXISTS vacrd";

	public static final String DROP_TB_FRIENDS = "DROP TABLE IF EXISTS friends";

	public static final String DROP_TB_FRIENDSREQUEST = "DROP TABLE IF EXISTS friendsRequest";

	public static final String DROP_TB_TROOPINFO = "DROP TABLE IF EXISTS troopInfo";

	public static final String DROP_TB_HISTORYMSG = "DROP TABLE IF EXISTS historyMsg";

	public static final String DROP_TB_SINGLEHISTORYMSG = "DROP TABLE IF EXISTS singleHistoryMsg";

	public static final String DROP_TB_GROUPHISTORYMSG = "DROP TABLE IF EXISTS groupHistoryMsg";

	public static final String DROP_TB_RECENT = "DROP TABLE IF EXISTS recent";

	public static final String DROP_TB_GROUPS = "DROP TABLE IF EXISTS groups";

	public static final String DROP_TB_RESOURCE = "DROP TABLE IF EXISTS resourceInfo";

	public static final String DROP_TB_FOLLOWINGS = "DROP TABLE IF EXISTS followings";
	public static final String DROP_TB_GROUPMEMBER = "DROP TABLE IF EXISTS groupMember";

	public static final String DROP_TB_NOTIFICATION = "DROP TABLE IF EXISTS notification";

	/**
	 * statue falls back to 0 when an insert leaves it out. Every table here uses an AUTOINCREMENT
	 * _id, so SQLite never reuses an id within a table, even after rows are deleted.
	 */
	public static final String CREATE_TB_VACRD = "CREATE TABLE IF NOT EXISTS vacrd("
			+ "_id "
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "userId  TEXT," + "userType  INTEGER," + "userName  TEXT,"
			+ "password  TEXT," + "statue  INTEGER DEFAULT 0,"
			+ "telephone  TEXT," + "mobile  TEXT," + "card  TEXT,"
			+ "trueName  TEXT," + "birthday  TEXT," + "homeAddress  TEXT)";
	public static final String CREATE_TB_FRIENDS = "CREATE TABLE IF NOT EXISTS friends ("
			+ "_id "
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "uid  TEXT,"
			+ "account  TEXT,"
			+ "userName  TEXT,"
			+ "nickName  TEXT,"
			+ "troopName  TEXT,"
			+ "image  TEXT,"
			+ "email  TEXT,"
			+ "phone  TEXT,"
			+ "type  TEXT,"
			+ "fdate  TEXT,"
			+ "cdate  TEXT," + "ftype  TEXT)";
	public static final String CREATE_TB_FRIENDSREQUEST = "CREATE TABLE IF NOT EXISTS friendsRequest ("
			+ "_id "
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "uid  TEXT,"
			+ "account  TEXT,"
			+ "userName  TEXT,"
			+ "nickName  TEXT,"
			+ "type  TEXT," + "image  TEXT)";
	public static final String CREATE_TB_TROOPINFO = "CREATE TABLE IF NOT EXISTS troopInfo ("
			+ "_id "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "name TEXT,"
			+ "memberNum TEXT,"
			+ "onlineMember TEXT," + "cdate TEXT)";

	/**
	 * Column for column, this matches groupHistoryMsg, so both tables can be read with the
	 * historyMsgCloums names. fileSize, fileProgress and seconds are TEXT and come back as
	 * strings, while extType, type, isSuccess and isAuto have INTEGER affinity.
	 */
	public static final String CREATE_TB_SINGLEHISTORYMSG = "CREATE TABLE IF NOT EXISTS singleHistoryMsg ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "msgId  TEXT,"
			+ "fromId  TEXT,"
			+ "fromNick  TEXT,"
			+ "msgOwner  TEXT,"
			+ "msgBody  TEXT,"
			+ "msgType  TEXT,"
			+ "fileName  TEXT,"
			+ "fileSize  TEXT,"
			+ "fileProgress  TEXT,"
			+ "serverPath  TEXT,"
			+ "localPath  TEXT,"
			+ "fileStatus  TEXT,"
			+ "fileMD5  TEXT,"
			+ "fileId  TEXT,"
			+ "fileType TEXT,"
			+ "extType INTEGER,"
			+ "extension TEXT,"
			+ "type INTEGER,"
			+ "isSuccess INTEGER,"
			+ "seconds TEXT,"
			+ "isAuto INTEGER," + "cdate TEXT)";

	/**
	 * When the version-2 path copies rows in from historyMsg, only eight columns are filled
	 * (msgId, fromId, msgOwner, msgBody, msgType, extType, type, cdate); the file columns,
	 * fromNick, isSuccess, seconds and isAuto stay NULL in those rows.
	 */
	public static final String CREATE_TB_GROUPHISTORYMSG = "CREATE TABLE IF NOT EXISTS groupHistoryMsg ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "msgId  TEXT,"
			+ "fromId  TEXT,"
			+ "fromNick  TEXT,"
			+ "msgOwner  TEXT,"
			+ "msgBody  TEXT,"
			+ "msgType  TEXT,"
			+ "fileName  TEXT,"
			+ "fileSize  TEXT,"
			+ "fileProgress  TEXT,"
			+ "serverPath  TEXT,"
			+ "localPath  TEXT,"
			+ "fileStatus  TEXT,"
			+ "fileMD5  TEXT,"
			+ "fileId  TEXT,"
			+ "fileType TEXT,"
			+ "extType INTEGER,"
			+ "extension TEXT,"
			+ "type INTEGER,"
			+ "isSuccess INTEGER,"
			+ "seconds TEXT,"
			+ "isAuto INTEGER," + "cdate TEXT)";

	public static final String CREATE_TB_GROUPS = "Create TABLE IF NOT EXISTS groups ("
			+ "_id "
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "id  TEXT,"
			+ "name  TEXT,"
			+ "logo  TEXT,"
			+ "count  TEXT,"
			+ "intro  TEXT,"
			+ "type  TEXT,"
			+ "statue  TEXT,"
			+ "createName  TEXT,"
			+ "style  TEXT,"
			+ "location  TEXT,"
			+ "schoolName  TEXT,"
			+ "tag  TEXT," + "cdate  TEXT)";

	/**
	 * The seed rows fill only name, msgBody, extType, imageId, msgType and countNum. In them,
	 * fromId, image, msgOwner and lastMsgTime stay NULL.
	 */
	public static final String CREATE_TB_RECENT = "CREATE TABLE IF NOT EXISTS recent ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "fromId TEXT,"
			+ "name  TEXT,"
			+ "image TEXT,"
			+ "imageId TEXT,"
			+ "msgOwner TEXT,"
			+ "msgBody TEXT,"
			+ "lastMsgTime TEXT,"
			+ "msgType  TEXT,"
			+ "extType  INTEGER,"
			+ "countNum INTEGER)";

	public static final String CREATE_TB_FOLLOWINGS = "CREATE TABLE IF NOT EXISTS followings ("
			+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "uid  TEXT,"
			+ "account  TEXT,"
			+ "userName  TEXT,"
			+ "nickName  TEXT,"
			+ "troopName  TEXT,"
			+ "image  TEXT,"
			+ "email  TEXT,"
			+ "phone  TEXT," + "type  TEXT)";

	public static final String CREATE_TB_GROUPMEMBER = "CREATE TABLE IF NOT EXISTS groupMember ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "account text ,"
			+ "userName  TEXT,"
			+ "nickName  TEXT,"
			+ "groupName  TEXT,"
			+ "gNickName  TEXT,"
			+ "groupId text,"
			+ "avatarSmall text,"
			+ "avatarMiddle text,"
			+ "avatarBig text,"
			+ "info text,"
			+ "type text,"
			+ "statue text,"
			+ "cdate text," + "role text)";

	/**
	 * Each of the three onUpgrade branches drops and recreates this table, so stored notifications
	 * are lost whenever any branch runs.
	 */
	public static final String CREATE_TB_NOTIFICATION = "CREATE TABLE IF NOT EXISTS notification ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "title  TEXT,"
			+ "content  TEXT,"
			+ "type  TEXT,"
			+ "bsid  TEXT,"
			+ "actionmsg  TEXT,"
			+ "msgtype  TEXT," + "cdate TEXT)";

	/**
	 * Column names for resourceInfo. CREATE_TB_RESOURCE_INFO is built from these fields, so
	 * renaming one changes the schema of newly created tables only.
	 */
	public static class ResouceInfoCloums {
		public static final String ID = "_id"; // 表自增的id
		public static final String RESOURCE_ID = "resId"; // 资源的id
		/**
		 * This field is not final, so it is not a compile-time constant. CREATE_TB_RESOURCE_INFO
		 * copies its current value once, when DataBaseHelper is initialised, and reassigning it
		 * later does not change that string.
		 */
		public static String BIGTHUMB_ID = "bigThumbId"; // 图片的id
		public static final String DOWNLOAD_URL = "downloadUrl"; // 应用的下载url
		public static final String LOCAL_PATH = "localPath"; // 应用的本地路径
		public static final String FILE_NAME = "fileName"; // 应用的文件名称，用于启动intent
		public static final String STATUS = "status"; // 应用的下载状态，已下载-下载中-未下载（下载失败）
		public static final String DOWNLOAD_PROGRESS = "downloadProgress"; // 应用的下载进度，已下载百分比
		public static final String FILE_SIZE = "fileSize"; // 应用的全部大小，不用时可bean中获取
		public static final String CURRENT_DOWNLOAD = "currentDownload"; // 当前已下载的大小，显示其他人下载时用
		/**
		 * Also non-final, so it is read the same way when the class is initialised. In the CREATE
		 * statement it comes right after bigThumbId, not in its declared position here.
		 */
		public static String downloadPerSize = "downloadPerSize"; // 当前已下载的大小，显示其他人下载时用
		
		public static final String DOWNLOAD_TIME = "downloadTime"; // 下载时间
		public static final String EXTEND = "extend"; // 后缀，用于启动intent
		public static final String PACKGE_NAME = "packageName"; // 包名，application时用于启动intent
		public static final String RES_USER_NAME = "resUserName"; // 网络异步下载的用户资源名称
		public static final String IMAGE_URL = "imageUrl"; // 图片text
		public static final String CATEGORY_ID = "categoryId"; // 所属分类id
		public static final String VERSION_NUM = "versionNum"; // 版本号
		public static final String VERSION_CODE = "versionCode"; // 版本号
		public static final String USER_ID = "userId"; // 用户id
		public static final String RES_USER_ID = "resUserId"; // 这个是网络异步下载的用户id
		public static final String DOWNLOAD_ID = "downloadId"; // 下载列表对应的资源id
	}

	/** 关注的人表 */
	public static class followingsCloums {
		public static String uid = "uid";
		public static String account = "account";
		public static String userName = "userName";
		public static String nickName = "nickName";
		public static String troopName = "troopName";
		public static String image = "image";
		public static String email = "email";
		public static String phone = "phone";
		public static String type = "type";
		public static String cdate = "cdate";
	}

	/**
	 * These eight names match, one for one, the columns in CREATE_TB_NOTIFICATION, including the
	 * _id key.
	 */
	public static class NotificationCloums {
		public static String id = "_id";
		public static String title = "title"; // 标题
		public static String content = "content"; // 内容
		public static String type = "type"; // 使用的模块名称如homework，schedule，notice
		public static String cdate = "cdate"; // 通知的发布时间
		public static String bsid = "bsid";// 这是这个作业的id或者这个通知的id，
		public static String actionmsg = "actionmsg"; // 这是动作的msg
		public static String msgtype = "msgtype";// 通知的msgtype，用于在onClick时打开不同的界面

	}

	/**
	 * 图书版本信息
	 */
	public static class bookVersionSvcCloums{
		/**
		 * Like the other lowercase column classes, these fields are non-final. The CREATE string
		 * that uses them is built once during class initialisation, from the values they hold at
		 * that moment.
		 */
		public static String bookVersionId = "bookVersionId";
		public static String bookName = "bookName";
		public static String bookRemark = "bookRemark";
		public static String createTime = "createTime";
	}

	/**
	 * 同步图书信息
	 */
	public static class syncBookSvcCloums{
		public static String phase = "phase";
		public static String grade = "grade";
		public static String term = "term";
		public static String subjectCode = "subjectCode";
		public static String bookVersion = "bookVersion";
		public static String revisionNum = "revisionNum";
		public static String syncBookName = "syncBookName";
	}

	// 学校信息
	public static class schoolInfoCloums {
		public static String schoolId = "schoolId";
		public static String introduce = "introduce";
		public static String dynamics = "dynamics";
		public static String educationAffairs = "educationAffairs";
		public static String notices = "notices";
	}

	// 班级缓存

	public static class classCacheCloums {
		public static String classId = "classId";
		public static String schedule = "schedule";
		public static String homeworks = "homeworks";
		public static String notices = "notices";
	}

	// 通知详情缓存

	public static class noticeDetailCacheCloums {
		public static String noticeId = "noticeId";
		public static String detail = "detail";
	}

	public static class groupsCloums {
		public static String id = "id";
		public static String name = "name";
		public static String logo = "logo";
		public static String count = "count";
		public static String intro = "intro";
		public static String type = "type";
		public static String statue = "statue";
		public static String createName = "createName";
		public static String style = "style";
		public static String location = "location";
		public static String schoolName = "schoolName";
		public static String tag = "tag";
		public static String cdate = "cdate";
	}

	/** 圈子成员表 */
	public static class groupMemberCloums {
		public static String name = "name";// 用户名称
		public static String account = "account";// 账号
		public static String userName = "userName"; // 用户名称
		public static String nickName = "nickName";
		public static String gNickName = "gNickName";
		public static String avatarSmall = "avatarSmall";
		public static String avatarMiddle = "avatarMiddle";
		public static String avatarBig = "avatarBig";
		public static String phone = "phone";
		public static String info = "info";
		public static String type = "type";
		public static String statue = "statue";
		public static String groupId = "groupId";
		public static String groupName = "groupName";
		public static String cdate = "cdate";
		public static String role = "role";
	}

	/**
	 * CREATE_TB_RECENT writes its column names as literals, while the seed INSERT strings read
	 * them from these fields. A rename here therefore changes the inserts but not the table they
	 * insert into.
	 */
	public static class recentCloums {
		public static String fromId = "fromId";// 会话id
		public static String name = "name"; // 会话名称
		public static String image = "image"; // 会话头像
		public static String imageId = "imageId"; // 会话头像
		public static String msgOwner = "msgOwner";
		public static String msgBody = "msgBody"; // msg消息内容
		public static String lastMsgTime = "lastMsgTime"; // msg发生时间
		public static String msgType = "msgType"; // msg消息类型
		public static String extType = "extType"; // msg消息的扩展类型
		public static String countNum = "countNum";
	}

	/** 历史缓存表 */
	public static class historyMsgCloums {
		/**
		 * Shared by both history tables and by the version-2 copy and delete statements. The copy
		 * builds its column list from msgId, fromId, msgOwner, msgBody, msgType, extType, type and
		 * cdate, so those eight names must exist in historyMsg and in groupHistoryMsg.
		 */
		public static String _id = "_id";
		public static String msgId = "msgId"; // msg消息id
		public static String fromId = "fromId"; // 会话id
		public static String fromNick = "fromNick"; // 来或者去的用户
		public static String msgOwner = "msgOwner";
		public static String msgBody = "msgBody"; // msg消息内容
		public static String msgType = "msgType"; // msg消息类型
		public static String extType = "extType"; // msg消息的扩展类型
		public static String type = "type";
		public static String cdate = "cdate"; // 时间
		public static String fileName = "fileName"; // 文件名
		public static String fileSize = "fileSize"; // 总大小
		public static String severPath = "serverPath"; // 下载到服务器的地址
		public static String localPath = "localPath"; // 本地存储地址
		public static String fileProgress = "fileProgress"; // 文件进度值
		public static String fileStatus = "fileStatus"; // 是否上传中
		public static String fileMD5 = "fileMD5"; // MD5
		public static String fileId = "fileId"; // 文件的id
		public static String fileType = "fileType";
		public static String extension = "extension";// 文件扩展名
		public static String isSuccess = "isSuccess";// 是否是发送成功或者接收成功，用于处理未上传完成的事件
		public static String seconds = "seconds";// 如果是语音，代表语音的秒数
		public static String isAuto = "isAuto";// 字段用于区别是否是自点击的，1：是的，0：自动上传
	}

	public static class friendsCloums {
		public static String uid = "uid";
		public static String account = "account";
		public static String userName = "userName"; // 用户名称
		public static String nickName = "nickName";
		public static String troopName = "troopName";
		public static String image = "image";
		public static String email = "email";
		public static String phone = "phone";
		public static String ftype = "ftype";
	}

	/** 组信息表 */
	public static class troopInfoCloums {
		public static String name = "name";
		public static String memberNum = "memberNum";
		public static String onlineMember = "onlineMember";
		public static String cdate = "cdate";

	}

	/** 好友申请表 */
	public static class friendsRequestCloums {
		public static String uid = "uid";
		public static String account = "account";
		public static String userName = "userName"; // 用户名称
		public static String nickName = "nickName";
		public static String image = "image";
		public static String type = "type"; // 1:向我申请好友 2：别人江我已经申请好友

	}

	// 数据库名称
	public static String DB_NAME = "";
	// 数据库版本号
	public static int DB_VERSION = 1;
	/**
	 * onUpgrade compares the requested version against this value. Opening an older file with
	 * exactly this version takes the drop-and-rebuild path. Because the field is non-final, the
	 * comparison uses whatever it holds when onUpgrade runs.
	 */
	public static int DB_NEW_VERSION = 24;
	// context对象
	static Context mContext = null;

	private static DataBaseHelper mInstance = null;

	/**
	 * Log tag for the verbose messages written by onCreate and onUpgrade.
	 */
	private static final String TAG = "CzingDBHelper";

	/**
	 * Keeps the context in the static mContext, so when several helpers are built the most recent
	 * one wins. The seed INSERT instance fields are set right after the super call returns, before
	 * this body runs. That is well before the framework can call onCreate or onUpgrade on the
	 * first getWritableDatabase or getReadableDatabase.
	 */
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper rejects a version below 1 with IllegalArgumentException. Opening a file
		// whose stored version is higher than this one goes to onDowngrade, not to onUpgrade.
		super(context, name, null, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a file with no schema yet, so every statement below sees an empty
		// database.
		Log.v(TAG, "onCreate");
		db.execSQL(CREATE_TB_VACRD);
		db.execSQL(CREATE_TB_FRIENDS);
		db.execSQL(CREATE_TB_FRIENDSREQUEST);
		db.execSQL(CREATE_TB_TROOPINFO);
		db.execSQL(CREATE_TB_GROUPS);
		db.execSQL(CREATE_TB_RECENT);

		// These eight inserts must follow CREATE_TB_RECENT because they write into recent. On a
		// fresh table they get _id 1 to 8 in this order: new friend, school, class, homework,
		// achievement, attendance, comment, cms.
		db.execSQL(newFriend);
		db.execSQL(school);
		db.execSQL(clas);
		db.execSQL(homework);
		db.execSQL(acheivement);
		db.execSQL(attendance);
		db.execSQL(comment);
		db.execSQL(cms);
		// Only the split history tables are created; a fresh database never contains historyMsg.
		db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
		db.execSQL(CREATE_TB_GROUPHISTORYMSG);

		db.execSQL(CREATE_TB_RESOURCE_INFO);

		db.execSQL(CREATE_TB_FOLLOWINGS);
		db.execSQL(CREATE_TB_GROUPMEMBER);
		db.execSQL(CREATE_TB_NOTIFICATION);

		// The cache tables come last; nothing that runs earlier depends on them.
		db.execSQL(CREATE_TB_SCHOOL_INFO);
		db.execSQL(CREATE_TB_CLASS_CACHE);
		db.execSQL(CREATE_TB_NOTICEDETAIL_CACHE);
		db.execSQL(CREATE_TB_BOOK_VERSION_SVC );
        db.execSQL(CREATE_TB_SYNC_BOOK_SVC);
	}

	String push = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('推送通知','推送通知','1','-1','1','-1')";
	/**
	 * Worked example of the seed values: extType '1' and countNum '-1' go into INTEGER columns, so
	 * SQLite stores them as the integers 1 and -1, while imageId '-2' and msgType '-2' stay text
	 * because those columns are TEXT.
	 */
	String newFriend = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('新朋友','新朋友','1','-2','-2','-1')";
	/**
	 * The seed rows differ only in name, msgBody, imageId and msgType. imageId counts down by one
	 * per row, from -2 here through -3 for this row to -9 for cms. extType is always 1 and
	 * countNum is always -1.
	 */
	String school = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('学校通知','学校通知','1','-3','2','-1')";
	String clas = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('班级通知','班级通知','1','-4','1','-1')";

	String homework = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('作业通知','作业通知','1','-5','0','-1')";

	String acheivement = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('成绩通知','成绩通知','1','-6','3','-1')";

	String attendance = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('考勤通知','考勤通知','1','-7','4','-1')";

	String comment = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('点评通知','点评通知','1','-8','6','-1')";
	/**
	 * The last seed row, with imageId -9 and msgType '12'. Every seed row repeats its label in
	 * both name and msgBody.
	 */
	String cms = "INSERT INTO recent(" + recentCloums.name + ","
			+ recentCloums.msgBody + "," + recentCloums.extType + ","
			+ recentCloums.imageId + "," + recentCloums.msgType + ","
			+ recentCloums.countNum + ")"
			+ " values('资讯通知','资讯通知','1','-9','12','-1')";

	public static final String DROP_TB_SCHOOL_INFO = "DROP TABLE IF EXISTS schoolInfo";

	/**
	 * Columns follow this concatenation, not the order in which ResouceInfoCloums declares them.
	 * For example, downloadPerSize is the fourth column, after _id, resId and bigThumbId. Every
	 * column except _id is TEXT, so progress and sizes are stored as strings unless a numeric
	 * cursor getter converts them.
	 */
	public static final String CREATE_TB_RESOURCE_INFO = "CREATE TABLE IF NOT EXISTS resourceInfo("
			+ ResouceInfoCloums.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ ResouceInfoCloums.RESOURCE_ID
			+ " TEXT,"
			+ ResouceInfoCloums.BIGTHUMB_ID
			+ " TEXT,"
			+ ResouceInfoCloums.downloadPerSize
			+ " TEXT,"
			+ ResouceInfoCloums.DOWNLOAD_URL
			+ " TEXT,"
			+ ResouceInfoCloums.LOCAL_PATH
			+ " TEXT,"
			+ ResouceInfoCloums.FILE_NAME
			+ " TEXT,"
			+ ResouceInfoCloums.STATUS
			+ " TEXT,"
			+ ResouceInfoCloums.DOWNLOAD_PROGRESS
			+ " TEXT,"
			+ ResouceInfoCloums.FILE_SIZE
			+ " TEXT,"
			+ ResouceInfoCloums.CURRENT_DOWNLOAD
			+ " TEXT,"
			+ ResouceInfoCloums.DOWNLOAD_TIME
			+ " TEXT,"
			+ ResouceInfoCloums.EXTEND
			+ " TEXT,"
			+ ResouceInfoCloums.PACKGE_NAME
			+ " TEXT,"
			+ ResouceInfoCloums.IMAGE_URL
			+ " TEXT,"
			+ ResouceInfoCloums.CATEGORY_ID
			+ " TEXT,"
			+ ResouceInfoCloums.VERSION_NUM
			+ " TEXT,"
			+ ResouceInfoCloums.VERSION_CODE
			+ " TEXT,"
			+ ResouceInfoCloums.USER_ID
			+ " TEXT,"
			+ ResouceInfoCloums.RES_USER_ID
			+ " TEXT,"
			+ ResouceInfoCloums.DOWNLOAD_ID
			+ " TEXT,"
			+ ResouceInfoCloums.RES_USER_NAME + " TEXT)";

	/**
	 * Nothing makes schoolId unique, so inserting twice for the same school adds a second row
	 * instead of replacing the first. Callers must delete or update rows themselves to keep one
	 * row per school.
	 */
	public static final String CREATE_TB_SCHOOL_INFO = "CREATE TABLE IF NOT EXISTS schoolInfo ("
			+ "_id "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ schoolInfoCloums.schoolId
			+ " TEXT,"
			+

			schoolInfoCloums.introduce
			+ " TEXT,"
			+

			schoolInfoCloums.dynamics
			+ " TEXT,"
			+

			schoolInfoCloums.educationAffairs
			+ " TEXT,"
			+

			schoolInfoCloums.notices + "  TEXT" +

			")";
	/**
	 * classId has no UNIQUE constraint either, so one class can have several cached rows.
	 * Schedule, homeworks and notices are plain TEXT values.
	 */
	public static final String CREATE_TB_CLASS_CACHE = "CREATE TABLE IF NOT EXISTS class_cache ("
			+ "_id "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ classCacheCloums.classId
			+ " TEXT,"
			+

			classCacheCloums.schedule
			+ " TEXT,"
			+

			classCacheCloums.homeworks
			+ " TEXT,"
			+

			classCacheCloums.notices + "  TEXT" +

			")";
	/**
	 * One row per stored notice detail. noticeId is plain TEXT with no index or uniqueness.
	 */
	public static final String CREATE_TB_NOTICEDETAIL_CACHE = "CREATE TABLE IF NOT EXISTS noticedetail_cache ("
			+ "_id "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ noticeDetailCacheCloums.noticeId
			+ " TEXT,"
			+

			noticeDetailCacheCloums.detail + "  TEXT" + ")";
	
	/**
	 * bookVersionId is an ordinary TEXT column, not the key; the key is the AUTOINCREMENT _id.
	 */
	public static final String CREATE_TB_BOOK_VERSION_SVC = "CREATE TABLE IF NOT EXISTS book_version_svc ("
			+ "_id "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ bookVersionSvcCloums.bookVersionId
			+ " TEXT,"
			+

			bookVersionSvcCloums.bookName
			+ " TEXT,"
			+

			bookVersionSvcCloums.bookRemark
			+ " TEXT,"
			+
			
			bookVersionSvcCloums.createTime + "  TEXT" +

			")";
	
	/**
	 * Seven TEXT columns describe a synced book; phase, grade, term, subjectCode, bookVersion and
	 * revisionNum are all stored as strings.
	 */
	public static final String CREATE_TB_SYNC_BOOK_SVC = "CREATE TABLE IF NOT EXISTS sync_book_svc ("
			+ "_id "
			+"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ syncBookSvcCloums.phase
			+ " TEXT,"
			+ syncBookSvcCloums.grade
			+ " TEXT,"
			+ syncBookSvcCloums.term
			+ " TEXT,"
			+ syncBookSvcCloums.subjectCode
			+ " TEXT,"
			+ syncBookSvcCloums.bookVersion
			+ " TEXT,"
			+ syncBookSvcCloums.revisionNum
			+ " TEXT,"
			+ syncBookSvcCloums.syncBookName
			+ "  TEXT" +  ")";

	public static final String DROP_TB_CLASS_CACHE = "DROP TABLE IF EXISTS class_cache";
	public static final String DROP_TB_BOOK_VERSION_SVC = "DROP TABLE IF EXISTS book_version_svc";
	public static final String DROP_TB_SYNC_BOOK_SVC = "DROP TABLE IF EXISTS sync_book_svc";

	public static final String DROP_TB_NOTICEDETAIL_CACHE = "DROP TABLE IF EXISTS noticedetail_cache";

	/**
	 * 升级到最新版本时删除并重建所有表；否则从版本1或版本2升级时只修改对应的表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Picks at most one branch, in this order: target equals DB_NEW_VERSION, then old version
		// 1, then old version 2. For example, 2→24 rebuilds everything, 2→3 runs the migration,
		// and 5→23 matches no branch and changes nothing.
		Log.v(TAG, "onUpgrade: oldVersion,newVersion:" + oldVersion + ","
				+ newVersion);
		// Checked first, so a target of DB_NEW_VERSION rebuilds the schema even when the old
		// version is 1 or 2; the partial branches below never run in that case.
		if (newVersion == DataBaseHelper.DB_NEW_VERSION) {

			// followings is not in this drop list. The CREATE TABLE IF NOT EXISTS below therefore
			// leaves an existing followings table and its rows in place, while the other dropped
			// tables come back empty.
			db.execSQL(DROP_TB_VACRD);
			db.execSQL(DROP_TB_FRIENDS);
			db.execSQL(DROP_TB_FRIENDSREQUEST);
			db.execSQL(DROP_TB_TROOPINFO);
			db.execSQL(DROP_TB_GROUPS);
			db.execSQL(DROP_TB_RECENT);
			// historyMsg is dropped here and never recreated; only the split single and group
			// history tables are built below.
			db.execSQL(DROP_TB_HISTORYMSG);
			db.execSQL(DROP_TB_RESOURCE);
			db.execSQL(DROP_TB_SINGLEHISTORYMSG);
			db.execSQL(DROP_TB_GROUPHISTORYMSG);
			db.execSQL(DROP_TB_GROUPMEMBER);
			db.execSQL(DROP_TB_NOTIFICATION);

			db.execSQL(DROP_TB_SCHOOL_INFO);

			db.execSQL(DROP_TB_CLASS_CACHE);

			db.execSQL(DROP_TB_NOTICEDETAIL_CACHE);
			db.execSQL(DROP_TB_BOOK_VERSION_SVC);
			db.execSQL(DROP_TB_SYNC_BOOK_SVC);

			// Recreation follows the same order as onCreate: recent is created before its eight
			// seed rows are inserted.
			db.execSQL(CREATE_TB_VACRD);
			db.execSQL(CREATE_TB_FRIENDS);
			db.execSQL(CREATE_TB_FRIENDSREQUEST);
			db.execSQL(CREATE_TB_TROOPINFO);
			db.execSQL(CREATE_TB_GROUPS);
			db.execSQL(CREATE_TB_RECENT);
			db.execSQL(newFriend);
			db.execSQL(school);
			db.execSQL(clas);
			db.execSQL(homework);
			db.execSQL(acheivement);
			db.execSQL(attendance);
			db.execSQL(comment);
			db.execSQL(cms);
			db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
			db.execSQL(CREATE_TB_GROUPHISTORYMSG);
			db.execSQL(CREATE_TB_RESOURCE_INFO);
			// 关注人
			db.execSQL(CREATE_TB_FOLLOWINGS);
			db.execSQL(CREATE_TB_GROUPMEMBER);
			db.execSQL(CREATE_TB_NOTIFICATION);
			db.execSQL(CREATE_TB_SCHOOL_INFO);
			db.execSQL(CREATE_TB_CLASS_CACHE);
			db.execSQL(CREATE_TB_NOTICEDETAIL_CACHE);
			db.execSQL(CREATE_TB_BOOK_VERSION_SVC);
			db.execSQL(CREATE_TB_SYNC_BOOK_SVC);

		} else if (oldVersion == 1 && oldVersion < newVersion) {
			// 1版本到2版本：
		
			db.execSQL(DROP_TB_VACRD);
			// This path drops historyMsg without copying its rows and then creates the two split
			// history tables empty. Tables not named in this branch, such as resourceInfo,
			// followings, groupMember and the cache tables, are neither dropped nor created.
			db.execSQL(DROP_TB_FRIENDS);
			db.execSQL(DROP_TB_FRIENDSREQUEST);
			db.execSQL(DROP_TB_TROOPINFO);
			db.execSQL(DROP_TB_GROUPS);
			db.execSQL(DROP_TB_RECENT);
			db.execSQL(DROP_TB_HISTORYMSG);

			db.execSQL(DROP_TB_NOTIFICATION);

			db.execSQL(CREATE_TB_VACRD);
			db.execSQL(CREATE_TB_FRIENDS);
			db.execSQL(CREATE_TB_FRIENDSREQUEST);
			db.execSQL(CREATE_TB_TROOPINFO);
			db.execSQL(CREATE_TB_GROUPS);
			db.execSQL(CREATE_TB_RECENT);
			// recent was just dropped and recreated, so seeding it again gives the same eight rows
			// as a fresh install, with _id 1 to 8.
			db.execSQL(newFriend);
			db.execSQL(school);
			db.execSQL(clas);
			db.execSQL(homework);
			db.execSQL(acheivement);
			db.execSQL(attendance);
			db.execSQL(comment);
			db.execSQL(cms);
			db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
			db.execSQL(CREATE_TB_GROUPHISTORYMSG);

			db.execSQL(CREATE_TB_NOTIFICATION);

		} else if (oldVersion == 2 && oldVersion < newVersion) {

			// groupHistoryMsg must exist before the INSERT ... SELECT below, which needs it as the
			// target.
			db.execSQL(CREATE_TB_GROUPHISTORYMSG);

			db.execSQL(SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG);

			// Runs after the copy, so each conference row ends up in groupHistoryMsg only and is
			// not lost.
			db.execSQL(DELETE_TB_HISTORYMSG);

			// The rename keeps historyMsg's own set of columns. It does not add columns listed in
			// CREATE_TB_SINGLEHISTORYMSG that historyMsg lacks.
			db.execSQL(ALERT_TB_HISTORYMSG);

			// The notification table is emptied and rebuilt with the current column list.
			db.execSQL(DROP_TB_NOTIFICATION);
			db.execSQL(CREATE_TB_NOTIFICATION);

		}
	}

	public static final String SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG = "INSERT INTO groupHistoryMsg("
			+ historyMsgCloums.msgId
			+ ","
			+ historyMsgCloums.fromId
			+ ","
			+ historyMsgCloums.msgOwner
			+ ","
			+ historyMsgCloums.msgBody
			+ ","
			+ historyMsgCloums.msgType
			+ ","
			+

			historyMsgCloums.extType
			+ ","
			+ historyMsgCloums.type
			+ ","
			+ historyMsgCloums.cdate
			+ ") "
			+ "SELECT "
			+ historyMsgCloums.msgId
			+ ","
			+

			historyMsgCloums.fromId
			+ ","
			+

			historyMsgCloums.msgOwner
			+ ","
			+

			historyMsgCloums.msgBody
			+ ","
			+

			historyMsgCloums.msgType
			+ ","
			+

			historyMsgCloums.extType
			+ ","
			+

			historyMsgCloums.type
			+ ","
			+

			historyMsgCloums.cdate
			+

			" FROM historyMsg WHERE "
			+ historyMsgCloums.fromId
			+

			" LIKE '%@conference.%';";
	/**
	 * Uses the same WHERE pattern as the copy, so inside the upgrade transaction it removes
	 * exactly the rows that were just copied.
	 */
	public static final String DELETE_TB_HISTORYMSG = "DELETE FROM historyMsg WHERE "
			+ historyMsgCloums.fromId + " LIKE '%@conference.%';";

}
