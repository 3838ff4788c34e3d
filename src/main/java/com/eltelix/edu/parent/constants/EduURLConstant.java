package com.eltelix.edu.parent.constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址常量。All of them are built once from /settings.properties (backend.url and the
 * XMPP host, port and domain); every host ends with "/". Each comment says what the callers
 * append.
 */
public class EduURLConstant {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = EduURLConstant.class.getResourceAsStream("/settings.properties")) {
            SETTINGS.load(in);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String BASE = SETTINGS.getProperty("backend.url");

    // XMPP 服务器
    public static final String XMPP_HOST = SETTINGS.getProperty("xmpp.host");
    public static final int XMPP_PORT = Integer.parseInt(SETTINGS.getProperty("xmpp.port"));
    public static final String XMPP_DOMAIN = SETTINGS.getProperty("xmpp.domain");

    // 客户端自己的占位凭据（SNS 接口的 oauth_token / oauth_token_secret）
    public static final String oauthName = "YOUR_OAUTH_TOKEN";
    public static final String oauthPassword = "YOUR_OAUTH_TOKEN_SECRET";
    /** Query fragment; callers put it after "?" or "&" and go on with "&...". */
    public static final String TOCKEN_SECRET = "oauth_token=" + oauthName + "&oauth_token_secret=" + oauthPassword;

    // 主机：callers append "edu/api/...", "reslib/api/..." and "api/..."
    public static final String CJKQ_HOST = BASE;
    public static final String RES_HOST = BASE;
    public static final String SNS_HOST = BASE;
    /** + "user/login/mobile/{account}/{pwd}" */
    public static final String PROFILESERVICE_BASE_URL = BASE + "profile/";
    /** + "device/register" or "device/unregister" */
    public static final String PUSH_SERVICE = BASE + "push/";

    // 孩子、学校、班级
    /** + account -> {code:1, data:[child...]} */
    public static final String childrenSchoolClassUrl = BASE + "api/Parent/getChildrenSchoolClass?format=json&" + TOCKEN_SECRET + "&account=";
    /** + account -> {code:1, data:{data:[child...]}} */
    public static final String classAndSchoolUrl = BASE + "api/Parent/getClassAndSchool?format=json&" + TOCKEN_SECRET + "&account=";

    // 用户资料与头像
    /** + account -> {getUserByResult:{ID, Account, Email, DisplayName, Mobile, Platform}} */
    public static final String PERSON_URL = BASE + "user/profile?account=";
    /** + comma-separated accounts -> {data:[{account, nickname, realname}]} */
    public static final String NICKNAME_URL = BASE + "user/nickname?accounts=";
    /** + account + "&size=middle" (the avatar's URL as text) or + "&show=1" (the image) */
    public static final String AVATAR_IMG_URL = BASE + "user/avatar?account=";
    /** + uid + "&show=1" (the image) */
    public static final String AVATAR_IMG_UID_URL = BASE + "user/avatar?uid=";
    /** used as is */
    public static final String DEFAULT_AVATAR_URL = BASE + "user/avatar/default.png";
    /** used as is */
    public static final String GROUP_DEFAULT_AVATAR_URL = BASE + "user/avatar/group.png";

    // 文件服务（分块上传）
    /** + md5 -> {success, fileId, finished, chunkSize, chunkNoList} */
    public static final String CHECKFILE = BASE + "file/check/";
    /** + "?fileName=&fileSize=&md5=" -> {success, fileId} */
    public static final String SAVEFILE = BASE + "file/save";
    /** + fileId + "/" + chunk number (POST raw bytes) */
    public static final String UPLOAD_CHUNK = BASE + "file/chunk/";
    /** + fileId (optionally + "/test") -> the file */
    public static final String UPLOADED_FILE_DOWNLOAD_URL = BASE + "file/download/";

    // 考勤
    /** + uid -> {code:200, data:[{date, records:[...]}]} */
    public static final String ATTENDRECORDSVC_RECORDS_PARENT_FINDBYUID = BASE + "edu/api/v1/attendrecordsvc/records/parent/findbyuid/";
    /** String.format with uid, date (yyyy-MM-dd) -> {code:200, data:[{result, punctualTime}]} */
    public static final String ATTENDRECORDSVC_RECORDS_PARENT_RECORDS = BASE + "edu/api/v1/attendrecordsvc/records/parent/records/%s/%s";

    // 学校模块与服务
    /** + "schoolId=" + id -> {applicationCode, data:[SchoolModuleBean...]} */
    public static final String SCHOOL_MODULE_CONFIG = BASE + "edu/api/v1/schoolmodule/config?";
    /** + icon name -> the icon image */
    public static final String SCHOOL_MODULE_ICON = BASE + "edu/api/v1/schoolmodule/icon/";
    /** + "?userId=&studentId=" -> {code:200, data} */
    public static final String SERVICE_BUY = BASE + "edu/api/v1/servicesvc/services/bought";

    // 公开课与资源
    /** used as is (POST {courseId, applyUid, applyDesc}) */
    public static final String OPENCLASS_APPLYCOURSE_URL = BASE + "reslib/api/v1/course/applycourse";
    /** + "?limit=&offset=" (+ filters) */
    public static final String OPENCLASS_UNICASTCOURSES_URL = BASE + "reslib/api/v1/course/unicastcourses";
    /** + "uid=" + uid */
    public static final String SYNC_COURSE_URL = BASE + "reslib/api/v1/course/synccourses?";
    /** + "classId=&offset=&limit=&resType=" (+ "&subjectCode=", "&lesson=", "&date=") */
    public static final String SOURCE_URL = BASE + "reslib/api/v1/ressvc/reses/byclass?";
    /** + "resCategorys.subject==x;..." search expression + "&offset=&limit=" */
    public static final String SOURCE_ETEXTBOOK_URL = BASE + "reslib/api/v1/ressvc/reses/etextbooks?_s=";
    /** + resId -> {data:[{srcFileId}...]} (the book's pages) */
    public static final String SOURCE_BOOK_URL = BASE + "reslib/api/v1/ressvc/reses/bookpages/";
    /** + srcFileId -> the page image (the file service) */
    public static final String SOURCE_DOWNLOAD_URL = UPLOADED_FILE_DOWNLOAD_URL;
    /** + srcFileId -> the page image (the file service) */
    public static final String SOURCE_DOWNLOAD_URL_2 = UPLOADED_FILE_DOWNLOAD_URL;

    /** EventBus 命令 */
    public enum COMMANDS {
        VIDEO_COMMENT, // 课程评论已发表，刷新评论列表
        GOTO_CHAT // 切换到消息页
    }
}
