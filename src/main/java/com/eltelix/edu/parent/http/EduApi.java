/*
 * Wraps the app's HTTP endpoints as RxJava 1 Observables of Gson trees, built on the Retrofit
 * interface EduService. Each endpoint method builds a complete URL from an EduURLConstant host, a
 * path and its own arguments. It then passes that URL to a shared get, post or put helper, which
 * subscribes on the IO scheduler and delivers results on the Android main thread. No request is
 * sent until the returned Observable is subscribed. Two lazily built singletons differ only in the
 * flag given to RetrofitMgr's client builder. Downloads stay on the IO scheduler, and uploads
 * build their own Retrofit per call so each can carry its own progress listener.
 */
package com.eltelix.edu.parent.http;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.parent.constants.EduURLConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EduApi {
    private static final String TAG = EduApi.class.getSimpleName();

    /**
     * Created once in the constructor and reused by every JSON request and by downloads; the
     * upload methods create their own service instead.
     */
    private EduService mEduService;

    //获取单例
    public static EduApi instance(boolean isShowBody) {
        // Returns one of two fixed instances, so repeated calls with the same flag share one
        // client: true gives INSTANCE_LOG_BODY, false gives INSTANCE_LOG_HEADER.
        return isShowBody ? SingletonHolder.INSTANCE_LOG_BODY : SingletonHolder.INSTANCE_LOG_HEADER;
    }

    public static EduApi instance() {
        // Defaults to the true variant, which is the instance most callers get.
        return instance(true);
    }

    //创建Retrofit对象
    private EduApi(boolean isShowBody) {
        // The base URL only matters for relative paths: Retrofit resolves a relative @Url against
        // it but uses an absolute @Url as given, so calls whose URL already carries its own host
        // bypass it.
        Retrofit retrofit = RetrofitMgr.config().baseUrl(EduURLConstant.CJKQ_HOST).client(RetrofitMgr.getDefaultClinetBuilder(isShowBody).build()).build();
        mEduService = retrofit.create(EduService.class);
    }

    public Observable<JsonObject> login(String account, String pwd) {
        // Each is one path segment, so a "/" or "?" in it is escaped.
        String url = EduURLConstant.PROFILESERVICE_BASE_URL + "user/login/mobile/" + Uri.encode(account) + "/" + Uri.encode(pwd);
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> getNormalRatio(String mClassId, String attendanceDate) {
        // Arguments are joined into the query as given; for example classId "7" and attendanceDate
        // "d" produce "...normalratio?classId=7&attendanceDate=d".
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/analysissvc/overview/normalratio?classId=" + mClassId + "&" + "attendanceDate=" + attendanceDate;
        return getJsonObjectObservable(url);
    }

    /**
     * 考勤一周
     *
     * @param mClassId
     * @param startDate
     * @param endDate
     * @return
     */
    public Observable<JsonObject> getAttendanceStatistics(String mClassId, String startDate, String endDate) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/analysissvc/record/statistics/week?classId=" + mClassId + "&" + "startDate=" + startDate
                + "&endDate=" + endDate;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取学校班级
     *
     * @param account
     * @return
     */
    public Observable<JsonObject> getClassAndSchool(String account) {
        String url = EduURLConstant.classAndSchoolUrl + account;
        return getJsonObjectObservable(url);
    }

    /**
     * 保存附件上传成功返回的id
     *
     * @param account
     * @param fileId
     * @return
     */
    public Observable<JsonObject> saveAttach(String account, String fileId) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/uploadres/saveattach?account=" + account + "&fileId=" + fileId;
        // The server receives the data through the query string, so the body is an empty JSON
        // object "{}".
        return postJsonObjectObservable(url, new JsonObject());
    }

    /**
     * 发圈子
     *
     * @param content
     * @param account
     * @param isHasPicture
     * @param attachId
     * @return Observable
     */
    public Observable<JsonObject> postWeibo(String content, String account, boolean isHasPicture, String attachId) {
        // Example: content "hi there", account "u1" and no picture produce "...api/weibo/publish?"
        // + the token constant + "&account=u1&content=hi+there&from=2&format=json&type=post".
        StringBuilder url = new StringBuilder(EduURLConstant.SNS_HOST + "api/weibo/publish?" + EduURLConstant.TOCKEN_SECRET);
        url.append("&account=").append(account);
        try {
            // URLEncoder applies form encoding, so a space becomes "+" and each non-ASCII
            // character becomes its UTF-8 bytes as %XX.
            url.append("&content=").append(URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so the checked exception is rethrown
            // unchecked rather than declared.
            throw new RuntimeException(e);
        }
        url.append("&from=2");
        url.append("&format=json");
        // The post type follows isHasPicture: "postimage" carries attach_id, while "post" sends no
        // attach_id and ignores attachId.
        if (isHasPicture) {
            url.append("&type=postimage");
            url.append("&attach_id=").append(attachId);
        } else {
            url.append("&type=post");
        }
        return getJsonObjectObservable(url.toString());
    }


    /**
     * 获取老师任教科目
     *
     * @param uid
     * @return
     */
    public Observable<JsonObject> fetchHomeworkSubjects(String uid) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/subjectsvc/subjects/byteacher/" + uid;
        return getJsonObjectObservable(url);
    }


    /**
     * 调用此方法保存有关资源的信息，其中包括resId
     *
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> saveres(JsonObject jsonObject) {
        // Mutates the caller's object, replacing any existing resFrom value before it is
        // serialized as the body.
        jsonObject.addProperty("resFrom", "phone");
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/saveres";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 调用此方法保存有关资源的信息，其中包括resId
     *
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> transferFileId(JsonObject jsonObject) {
        // Same body change as saveres, sent to the feedback-resource endpoint instead.
        jsonObject.addProperty("resFrom", "phone");
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/savefeedbackres";
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> setClassNotice(JsonObject jsonObject) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/noticesvc/class/send";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 新增班级微作业
     *
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> setHomework(JsonObject jsonObject) {
        String url = EduURLConstant.CJKQ_HOST + "/edu/api/v1/homeworksvc/homework";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 修改圈昵称
     *
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> modifyGroupNickName(JsonObject jsonObject) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/quansvc/quan/name";
        // Sent with PUT; this is the only caller of the put helper.
        return putJsonObjectObservable(url, jsonObject);
    }

    /**
     * 获取我的群昵称
     *
     * @param account
     * @param gid
     * @return
     */
    public Observable<JsonObject> fetchMyGroupMember(String account, String gid) {
        String url = EduURLConstant.SNS_HOST + "api/group/myGroupMember?&format=json&" + EduURLConstant.TOCKEN_SECRET + "&account=" + account + "&gid=" + gid;
        return getJsonObjectObservable(url);
    }

    /**
     * 实时开课
     *
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> fetchApplycourse(JsonObject jsonObject) {
        // The whole address comes from the constant, and the caller's object is posted unchanged.
        String url = EduURLConstant.OPENCLASS_APPLYCOURSE_URL;
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 同步课堂
     *
     * @param uid
     * @return
     */
    public Observable<JsonObject> fetchSyncCourse(String uid) {
        String url = EduURLConstant.SYNC_COURSE_URL + "uid=" + uid;
        return getJsonObjectObservable(url);
    }

    /**
     * 电子教材
     *
     * @param resId
     * @return
     */
    public Observable<JsonObject> fetchEtextbook(String resId) {
        String url = EduURLConstant.SOURCE_BOOK_URL + resId;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> registerDevice(JsonObject jsonObject) {
        String url = EduURLConstant.PUSH_SERVICE + "device/register";
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> unregisterDevice(JsonObject jsonObject) {
        String url = EduURLConstant.PUSH_SERVICE + "device/unregister";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * The caller supplies the complete URL, so this is a plain GET through the shared service.
     */
    public Observable<JsonObject> getSoonToBroadcastList(String url) {
        return getJsonObjectObservable(url);
    }

    //获取单例
    private static class SingletonHolder {
        /**
         * The holder class is initialized on first use of either field, and the JVM runs that
         * initialization once. Both instances are therefore built together, without explicit
         * locking.
         */
        private static final EduApi INSTANCE_LOG_BODY = new EduApi(true);
        private static final EduApi INSTANCE_LOG_HEADER = new EduApi(false);
    }


    /**
     * 下载文件
     *
     * @param url 文件地址
     * @return
     */
    public Observable<ResponseBody> downloadFile(String url) {
        // Results are observed on the IO scheduler, not the main thread, because @Streaming leaves
        // the body unread and reading it does disk or network I/O.
        return mEduService.downloadFile(url).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }


    public Observable<JsonObject> uploadFile(String url, String filePath, ProgressRequestListener progressListener) {
//        进行转换
        File file = new File(filePath);
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // A fresh Retrofit is built per upload because the progress listener is part of the OkHttp
        // client, so the shared mEduService cannot report progress.
        Retrofit retrofit = RetrofitMgr.config().baseUrl(EduURLConstant.CJKQ_HOST).client(RetrofitMgr.getProgressClinetBuilder(true, progressListener).build()).build();
        return retrofit.create(EduService.class).upload(url, requestFile).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread());
    }


    /**
     * 上传文件
     *
     * @param url              文件上传地址
     * @param bytes            字节流
     * @param progressListener 上传进度监听器
     * @return
     */
    public Observable<JsonObject> uploadBytes(String url, byte[] bytes, ProgressRequestListener progressListener) {
        // The whole payload is held in memory as the request body, unlike uploadFile, which reads
        // the file while sending.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        Retrofit retrofit = RetrofitMgr.config().baseUrl(EduURLConstant.CJKQ_HOST).client
                (RetrofitMgr.getProgressClinetBuilder(true, progressListener).build()).build();
        return retrofit.create(EduService.class).upload(url, requestFile).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread());
    }


    /**
     * 获取数据的Observable
     *
     * @param url
     * @return
     */
    public Observable<JsonObject> getJsonObjectObservable(String url) {
        // subscribeOn runs the blocking call on an IO thread, and observeOn moves the callbacks to
        // the main thread so subscribers can touch views. unsubscribeOn keeps cancellation off the
        // main thread.
        return mEduService.get(url).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取数据的Observable
     *
     * @param url
     * @return
     */
    public Observable<JsonObject> postJsonObjectObservable(String url, JsonObject jsonObject) {
        // Used by every POST in this class; it sends the JsonObject as the request body with the
        // service's resFrom header.
        return mEduService.post(url, jsonObject).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取数据的Observable
     *
     * @param url
     * @return
     */
    private Observable<JsonObject> putJsonObjectObservable(String url, JsonObject jsonObject) {
        return mEduService.put(url, jsonObject).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //    JsonArray
    private Observable<JsonArray> postJsonArrayObservable(String url, JsonArray jsonArray) {
        return mEduService.post(url, jsonArray).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /*
      用于头像认证：保存头像fileid
    */
    public Observable<JsonObject> saveAvatarFileId(String uid, String fileId) {
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/uploadres/saveuseravatar/" + uid + "/" + fileId;
        JsonObject jsonObject = new JsonObject();
        // As in saveAttach, the ids travel in the path, so only an empty object is posted.
        return postJsonObjectObservable(url, jsonObject);
    }
}
