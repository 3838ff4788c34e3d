/*
 * Logs a parent account in on a background thread and then routes the UI according to the outcome.
 * When the network is up, doInBackground posts the credentials to the login endpoint and accepts
 * only accounts whose roles include parent. It then caches the user in the loginCache preferences
 * and on the application, fetches the children list and picks the selected child. When offline it
 * rebuilds the same application state from that cache instead. The status field carries the
 * outcome to onPostExecute, which opens the given intent and logs into the chat client on success,
 * or picks a failure screen from status; a null intent only posts EventBus refresh events.
 */
package com.eltelix.edu.parent.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.eltelix.edu.parent.chat.DemoHelper;
import com.eltelix.edu.parent.chat.db.DemoDBManager;
import com.eltelix.edu.parent.common.UserLastSelectedChildPrefs;
import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.main.EleduApplication;
import com.eltelix.edu.parent.main.LoginActivity;
import com.eltelix.edu.parent.main.MainWebActivity;
import com.eltelix.edu.parent.main.util.NetworkHelper;
import com.eltelix.edu.parent.main.util.RestWebserviceUtil;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.push.PushTagMgr;
import com.eltelix.edu.parent.util.SerializeUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过重写AsyncTask中的方法实现异步加载用户信息的需求
 */
public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Sent as the selecter extra when the account has no bound child; the receiving activity
     * decides what the value opens.
     */
    private static final int BIND_CHILDREN = 19;// 绑定小孩
    private final String mUser;
    private final String mPassword;

    private UserBean userBean = null;
    private Context mContext;
    private EleduApplication application;
    private Intent mIntent = null;
    /**
     * Outcome read by onPostExecute. It stays null when no server reply was parsed, which includes
     * every offline path. Otherwise it holds the server's own value, such as 1 or fail, or
     * missingRole, which is set locally when the roles lack parent or no child list comes back.
     */
    public String status;

    /**
     * Zero for a first login. Above zero, doInBackground posts UPDATE_CHILDREN_RESULT, and a
     * missingRole result keeps both the current activity and the LOGIN_USER preferences.
     */
    int tag = 0;// 是否为二次登录

    /**
     * The context is cast to Activity in onPostExecute on success with a non-null intent, and on
     * missingRole with flag 0, so in those cases it must be an Activity.
     */
    public UserLoginTask(String user, String password, Context context, Intent intent
            , int flag
    ) {
        mUser = user;
        mPassword = password;
        mContext = context;
        mIntent = intent;
        application = EleduApplication.getInstance();
        this.tag = flag;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        JSONObject jsonObject = null;
        String account = null;
        // Both network checks must pass before the server is tried; otherwise the copy cached by
        // the last online login is used.
        if (NetworkHelper.isNetworkAvailable(mContext) && NetworkHelper.checkNetState(mContext)) {
            try {

                String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/mianyang/login/mobile";
                JsonObject loginJson = new JsonObject();
                loginJson.addProperty("userId", mUser);
                loginJson.addProperty("userPw", mPassword);
                loginJson.addProperty("userType", "2");

                // The Gson object is turned into an org.json object for the REST helper. A null
                // reply leaves jsonObject null, so result stays false and status stays null.
                String soap = RestWebserviceUtil.getPostMethod(url, new JSONObject(loginJson.toString()));
                if (soap != null) {
                    jsonObject = new JSONObject(soap);
                    Log.i("AutoLogin", soap);
                }

                if (jsonObject != null) {
                    // If the reply has no status key, getString throws JSONException, and the
                    // catch below turns that into a false result.
                    status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                        account = userInfo.getString("Account");
                        String userRoles = userInfo.getString("UserRoles");
                        // A plain substring test, so any roles string that contains parent
                        // anywhere passes.
                        if (userRoles.contains("parent")) {
                            application.setUserJsonObject(userInfo);
                            // webView登录的user缓存到本地
                            mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE).edit().putString("userInfo", userInfo.toString()).commit();
                            // The loginCache file holds userInfo, userbean and the child lists,
                            // and the offline branch needs userbean, myChildrenJsonObject and
                            // userInfo all present to restore. The password is set on the bean
                            // before it is serialized, so the cached bean carries it.
                            userBean = new UserBean(userInfo);
                            userBean.setPassword(mPassword);
                            // 将userBean对象序列化存入sharedPreference
                            mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE).edit().putString("userbean",
                                    SerializeUtil.serialize(userBean)).commit();

                            application.setUserBean(userBean);
                            result = true;
                        } else {
                            result = false;
                            status = "missingRole";
                        }

                    } else if ("fail".equals(status)) {
                        // The server's fail value is kept in status so onPostExecute can show the
                        // wrong-password message; any other value falls through to the generic
                        // failure toast.
                        result = false;
                    } else {
                        result = false;
                    }
                }

                // The children request runs only after an accepted parent login. The user details
                // written above stay cached even if this step then fails.
                if (result == true) {
                    // The Account value from userInfo, not the id the user typed, is appended to
                    // the children URL.
                    String soap2 = RestWebserviceUtil.getMethod(EduURLConstant.childrenSchoolClassUrl + account);
                    if (soap2 != null) {
                        JSONObject jsonObject1 = new JSONObject(soap2);
                        if (jsonObject1 != null) {
                            int code = jsonObject1.getInt("code");
                            // A code other than 1, or an empty data array, is reported as
                            // missingRole, meaning no child is bound to this parent.
                            if (code == 1) {
                                JSONArray schoolArray = jsonObject1.getJSONArray("data");
                                if (schoolArray != null && schoolArray.length() > 0) {
                                    // The full list and its first entry are cached. The cached
                                    // selection is therefore always the first child, even when the
                                    // application selection made below is a different one.
                                    mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE).edit().putString("myChildrenJsonObject", schoolArray.toString()).commit();
                                    mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE).edit().putString("selectChildrenJsonObject",
                                            schoolArray.get(0).toString()).commit();
                                    application.setMyChildrenJsonObject(schoolArray);

                                    //设置查询的孩子
                                    String lastSelectChildId = UserLastSelectedChildPrefs.getSelectedChild(mUser);
                                    Log.i("UserLoginTask", "lastSelectChildId=" + lastSelectChildId + ",mUser==" + mUser);
                                    if (schoolArray.length() > 0) {
                                        application.setMyChildrenJsonObject(schoolArray);
                                        JSONObject defaultObj = (JSONObject) schoolArray.get(0);
                                        // Starts true and is cleared when a child's account equals
                                        // the last selection stored for this user id. For example,
                                        // a stored selection B in [A, B, C] selects B, while an
                                        // unmatched one falls back to A.
                                        boolean needSetToFirst = true;
                                        // The loop does not stop at a match, because every child's
                                        // non-empty school_id must be queued for a module-config
                                        // fetch. If two entries share the account, the later one
                                        // wins.
                                        for (int i = 0; i < schoolArray.length(); i++) {
                                            JSONObject tempObj = schoolArray.getJSONObject(i);
                                            // 每次登陆将学校id丢进去
                                            String school_id = tempObj.optString("school_id");
                                            if (!TextUtils.isEmpty(school_id))
                                                ThreadPoolManager.getInstance().addAsyncTask(new
                                                        GetSchoolModuleConfigRunnable(school_id));

                                            if (null != tempObj) {
                                                if (lastSelectChildId.equals(tempObj.optString("account"))) {
                                                    needSetToFirst = false;
                                                    application.setSelectChildrenJsonObject(tempObj);
                                                }
                                            }
                                        }

                                        if (needSetToFirst) {
                                            application.setSelectChildrenJsonObject(defaultObj);
                                        }
                                    }
                                } else {
                                    status = "missingRole";
                                    result = false;
                                }
                            } else {
                                status = "missingRole";
                                result = false;
                            }

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Offline path: status stays null here, so any failure shows the generic auto-login
            // failure in onPostExecute.
            SharedPreferences sp = mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE);
            String userBeanString = sp.getString("userbean", null);
            String myChildrenJsonObjectString = sp.getString("myChildrenJsonObject", null);
            String userInfoString = sp.getString("userInfo", null);
            Log.d("cache----", "userBeanString:" + userBeanString + ".schoolAndClassString:" + myChildrenJsonObjectString +
                    ".userInfoString:" + userInfoString);
            // All three cached strings must exist; a partial cache leaves result false.
            if (userBeanString != null && myChildrenJsonObjectString != null && userInfoString != null) {
                try {
                    // Deserialization and JSON errors are caught below and leave result false. Any
                    // application state already set before the failing step stays in place.
                    userBean = (UserBean) SerializeUtil.deSerialization(userBeanString);
                    application.setUserBean(userBean);
                    application.setMyChildrenJsonObject(new JSONArray(myChildrenJsonObjectString));
                    application.setUserJsonObject(new JSONObject(userInfoString));

                    //设置查询的孩子
                    String lastSelectChildId = UserLastSelectedChildPrefs.getSelectedChild(mUser);
                    Log.i("UserLoginTask", "lastSelectChildId-1=" + lastSelectChildId + ",mUser==" + mUser);
                    JSONArray schoolArray = new JSONArray(myChildrenJsonObjectString);
                    if (schoolArray != null && schoolArray.length() > 0) {
                        application.setMyChildrenJsonObject(schoolArray);
                        JSONObject defaultObj = (JSONObject) schoolArray.get(0);
                        boolean needSetToFirst = true;
                        // An empty stored selection skips the search and takes the first child.
                        // Unlike the online path, this loop breaks at the first match and queues
                        // no school config.
                        if (!("".equals(lastSelectChildId))) {
                            for (int i = 0; i < schoolArray.length(); i++) {
                                JSONObject tempObj = schoolArray.getJSONObject(i);
                                if (null != tempObj) {
                                    if (lastSelectChildId.equals(tempObj.optString("account"))) {
                                        needSetToFirst = false;
                                        application.setSelectChildrenJsonObject(tempObj);
                                        Log.i("UserLoginTask", "lastSelectChildId-1=" + lastSelectChildId);
                                        break;
                                    }
                                }
                            }
                            if (needSetToFirst) {
                                application.setSelectChildrenJsonObject(defaultObj);
                            }
                        } else {
                            application.setSelectChildrenJsonObject(defaultObj);
                        }
                    }

                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = false;
            }
        }

        // Posted from the background thread after either branch, whatever the result.
        if (tag > 0) {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_CHILDREN_RESULT);
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Without an intent the task only refreshes application data: listeners are told through
        // EventBus, no screen changes, and success is ignored.
        if (mIntent != null) {
            if (success) {
                // The bean goes to the next activity in a Bundle, and the calling activity is
                // finished after that activity is started.
                Bundle b = new Bundle();
                b.putSerializable("UserBean", userBean);
                mIntent.putExtras(b);
                mContext.startActivity(mIntent);
                Toast.makeText(mContext, "自动登录成功！", Toast.LENGTH_SHORT).show();
                ((Activity) mContext).finish();
                PushTagMgr.addJPushNewTag(mContext);
                // Closes the chat database before the current chat user is switched to this
                // account.
                DemoDBManager.getInstance().closeDB();
                // 设置当前用户
                DemoHelper.getInstance().setCurrentUserName(userBean.getAccount());
                // The chat login runs asynchronously. Its callbacks do not affect navigation, and
                // a failure is only logged.
                EMClient.getInstance().login(userBean.getAccount(),"888888", new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // 加载本地群组和会话
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Log.d("main", "登录聊天服务器成功！" + EMClient.getInstance().chatManager().getAllConversations());
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("main", "登录聊天服务器失败！");
                    }
                });
            } else {
                // A null status means no server reply was handled, for example offline with no
                // complete cache, so the user is sent to the login screen.
                if (status == null) {
                    Toast.makeText(mContext, "自动登录失败！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else if ("fail".equals(status)) {
                    Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else if ("missingRole".equals(status)) {
                    Toast.makeText(mContext, "未绑定小孩，请先绑定小孩！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, MainWebActivity.class);
                    intent.putExtra("selecter", BIND_CHILDREN);
                    intent.putExtra("account", mUser);
                    intent.putExtra("pwd", mPassword);

                    // Only a first login clears the saved LOGIN_USER preferences and finishes the
                    // current activity. A repeated login keeps both and opens the page on top.
                    if (tag == 0) {// 如果不是第二次登录
                        // 清除自动登录缓存
                        intent.putExtra("isAutoLogin", true);
                        SharedPreferences sp = mContext.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.apply();
                        ((Activity) mContext).finish();
                    }
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "自动登录失败！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        } else {
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATECONTRACT);
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_CHILDREN_WEB);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
