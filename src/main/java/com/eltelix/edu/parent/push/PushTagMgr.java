/*
 * Maintains push tags on both Baidu push and JPush, using the class ids and school ids of the
 * user's children as tags. Clearing takes two steps: notifyClearTags sets a flag and asks Baidu
 * for its tag list, and ClearTagsIfNecessary, handed that list, deletes the tags and, when
 * notifyUpdateTags asked for it, adds fresh tags on both services. Tag building reads the children
 * array held by the application and runs as a thread-pool task. The three flags are plain static
 * fields shared by every caller. getChildrenSchoolClass separately fetches that children array
 * from the server for an account.
 */
package com.eltelix.edu.parent.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.android.pushservice.PushManager;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往百度推送中添加用户自定义标签
 *
 */
public class PushTagMgr {

    private static final String TAG = PushTagMgr.class.getSimpleName();
    /**
     * Set by notifyClearTags and reset by ClearTagsIfNecessary once the Baidu tag list has been
     * used to delete tags.
     */
    private static boolean isNeedClearTagsWhenOnlist = false;//是否需要在获取标签列表后清除标签
    /**
     * Read only inside ClearTagsIfNecessary, so it takes effect only while the clear flag is also
     * set.
     */
    private static boolean isNeedAddNewTagsAfterClear = false;//是否在清除标签后，需要添加新标签
    /**
     * Changed only through setTagsHasClear and read by addNewTagIfNecessary; nothing here resets
     * it.
     */
    private static boolean isNecessary = false;// 是否需要重新设置标签

    private PushTagMgr() {
    }

    /**
     * 设置是否需要重新设置标签
     *
     * @param necessary
     */
    public static void setTagsHasClear(boolean necessary) {
        isNecessary = necessary;
    }


    /**
     * 清除tags
     */
    public static void notifyClearTags(Context mContext) {
        // The flag must be set before listTags, so that the returned list, when passed to
        // ClearTagsIfNecessary, leads to deletion; JPush tags are replaced by an empty set in this
        // same call instead.
        isNeedClearTagsWhenOnlist = true;
        PushManager.listTags(mContext);
        // 登录时设的是极光标签（addJPushNewTag），一并清掉
        JPushInterface.setTags(mContext, new HashSet<String>(), null);
    }

    /**
     * 先清除tags，再添加新标签
     */
    public static void notifyUpdateTags(Context mContext) {
        // Set before the clear starts, because the add step runs later in ClearTagsIfNecessary and
        // checks this flag there.
        isNeedAddNewTagsAfterClear = true;
        notifyClearTags(mContext);
    }

    /**
     * 换用户添加自定义标签
     *
     * @param mContext
     */
    public static void addNewTagIfNecessary(Context mContext) {
        if (PushTagMgr.isNecessary) {
            addNewTag(mContext);
        }
    }

    /**
     * 添加自定义标签（班级id和学校id为标签）
     *
     * @param mContext
     */
    public static void addNewTag(final Context mContext) {

        // Reading the children data and setting tags happen on a pool thread, not on the caller's
        // thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONArray schoolClassArray = EleduApplication.getInstance().getMyChildrenJsonObject();
                // Without children data no tags are sent at all.
                if (schoolClassArray == null) return;

                Log.i(TAG, "doInBackground: " + schoolClassArray.length() + "," + schoolClassArray);
                // Class and school ids share one set, so two children in the same class yield a
                // single class tag.
                Set<String> idSet = new HashSet<>();
                // The try wraps the whole loop, so a child without class_id or school_id stops the
                // loop and only ids gathered before it are tagged.
                try {
                    for (int i = 0; i < schoolClassArray.length(); i++) {
                        JSONObject object = (JSONObject) schoolClassArray.get(i);
                        String classid = object.getString("class_id");
                        String schoolid = object.getString("school_id");
                        if (classid != null) {
                            idSet.add(classid);
                        }
                        if (schoolid != null) {
                            idSet.add(schoolid);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                List<String> list = new ArrayList<>();
                list.addAll(idSet);

                String[] tags = list.toArray(new String[0]);

                Log.i(TAG, "---添加标签--" + tags.length + "," + list.size());
                // Baidu receives the ids unchanged, hyphens kept, unlike the JPush path below.
                PushManager.setTags(mContext, list);
            }
        };

        ThreadPoolManager.getInstance().addAsyncTask(runnable);

    }

    /**
     * 添加极光推送标签
     */
    public static void addJPushNewTag(final Context mContext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The registration id is sent to the backend under "my_p" before the children
                // check, so registration happens even without children data.
                String registrationID = JPushInterface.getRegistrationID(mContext);
                UnitPushPlatform.register("my_p",registrationID);
                JSONArray schoolClassArray = EleduApplication.getInstance().getMyChildrenJsonObject();
                if (schoolClassArray == null) return;
                Set<String> idSet = new HashSet<>();

                // Here the try sits inside the loop, so one bad entry is skipped and the rest are
                // still tagged.
                for (int i = 0; i < schoolClassArray.length(); i++) {
                    try {
                        JSONObject object = (JSONObject) schoolClassArray.get(i);
                        String classid = object.getString("class_id");
                        String schoolid = object.getString("school_id");
                        if (classid != null) {

                            // Hyphens are stripped for JPush, e.g. an id "a1-b2" becomes the tag
                            // "a1b2".
                            idSet.add(classid.replace("-", ""));
                        }
                        if (schoolid != null) {

                            idSet.add(schoolid.replace("-", ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "---添加标签--" + idSet);
                // The callback only logs the result code and tags; a failed set is not retried.
                JPushInterface.setTags(mContext, idSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.i(TAG, "i--" + i + ",s=" + s + ",set=" + set);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().addAsyncTask(runnable);
    }

    /**
     * 获取孩子所在的学校和班级
     *
     * @param account 账号Id
     * @return JSONArray
     */
    public static JSONArray getChildrenSchoolClass(String account) {
        // Stays null when the request yields null, the body is not valid JSON, or code is not 1.
        JSONArray childrenClasses = null;
        StringBuffer sbUrl = new StringBuffer(
                EduURLConstant.classAndSchoolUrl);
        sbUrl.append(account);
        Log.d(TAG, "url==" + sbUrl.toString());

        try {
            String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());

            if (resultString != null) {
                Log.v(TAG, "-------------object:" + resultString);
                JSONObject jsonObject = new JSONObject(resultString);
                // Only code 1 counts as success, and the array sits under data.data.
                if (jsonObject.getInt("code") == 1) {
                    childrenClasses = jsonObject.getJSONObject("data").getJSONArray("data");

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childrenClasses;
    }

    /**
     * Called with the Baidu tag list; when no clear was requested the list is ignored.
     */
    public static void ClearTagsIfNecessary(Context mContext, List<String> strings) {
        //如果需要在获取标签列表后清除标签
        if (PushTagMgr.isNeedClearTagsWhenOnlist) {
            PushManager.delTags(mContext, strings);
            // Reset right after deleting, so a later tag list deletes nothing unless
            // notifyClearTags runs again.
            PushTagMgr.isNeedClearTagsWhenOnlist = false;
            //如果需要在清除标签后，需要添加新标签
            if (PushTagMgr.isNeedAddNewTagsAfterClear) {
                // Both add methods only queue pool tasks, so the add flag is reset before the tags
                // are actually set.
                PushTagMgr.addNewTag(mContext);
                PushTagMgr.addJPushNewTag(mContext);
                PushTagMgr.isNeedAddNewTagsAfterClear = false;
            }
        }
    }

}
