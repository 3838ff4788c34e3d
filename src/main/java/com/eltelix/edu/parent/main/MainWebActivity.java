/*
 * Opens a local HTML module chosen by a number and bridges it to native code. onCreate resolves
 * the number, directly or from a push action, to a page and finishes when there is none. It picks
 * the account for relogins and marks a push notification as read. It then exposes the "mainWeb"
 * object, which can close the page, return parameters, open native screens, play video and relogin
 * after a child is bound. An UPDATE_CHILDREN_WEB event makes the page refresh.
 */
package com.eltelix.edu.parent.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.eltelix.edu.parent.constants.EduURLConstant;
import com.eltelix.edu.parent.constants.ImCommonConstants;
import com.eltelix.edu.parent.im.SearchFriendActivity;
import com.eltelix.edu.parent.im.manager.ThreadPoolManager;
import com.eltelix.edu.parent.model.AppAction;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.task.UpdateNotificationRunnable;
import com.eltelix.edu.parent.task.UserLoginTask;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

/**
 * 模块网页：按 int 参数 selecter（或 Serializable 参数 action）打开 assets 里的页面。
 * 页面经 "mainWeb" 对象取参数（getParams）、返回、打开本地页面，绑定孩子后让应用重新登录。
 */
@SuppressLint("JavascriptInterface")
public class MainWebActivity extends CordovaActivity {
    private static final String WWW_V2 = "file:///android_asset/www_v2/html/";
    private static final String ATTENDANCE_URL = "file:///android_asset/www/html/attendance/attendance.html";
    /**
     * Bind-child page number, matched in pageOf.
     */
    private static final int BIND_CHILDREN = 19;

    private int selecter;
    private String account;
    private String pwd;
    private boolean isAutoLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selecter = intent.getIntExtra("selecter", -1);
        AppAction action = (AppAction) intent.getSerializableExtra("action");
        if (action != null) {
            // A push action overrides any selecter extra.
            selecter = selecterOf(action);
        }
        String url = pageOf(selecter);
        // Unknown numbers end the activity before EventBus registration.
        if (url == null) {
            finish();
            return;
        }
        // 绑定孩子：UserLoginTask 传来账号密码；从“我的”进来时用当前用户的
        UserBean userBean = EleduApplication.getInstance().getUserBean();
        account = intent.getStringExtra("account");
        pwd = intent.getStringExtra("pwd");
        // Falls back to the current user only when no account extra came; the password is then the
        // user's too.
        if (account == null && userBean != null) {
            account = userBean.getAccount();
            pwd = userBean.getPassword();
        }
        isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);

        // 从推送打开时，把这条通知标为已读
        String actionMsg = intent.getStringExtra("actionMsg");
        // Present only when opened from a notification; bad JSON is logged and the page still
        // opens.
        if (actionMsg != null) {
            try {
                JSONObject msg = new JSONObject(actionMsg);
                ThreadPoolManager.getInstance().addAsyncTask(
                        new UpdateNotificationRunnable(msg.optString("bsId"), msg.optString("msgType")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        init();
        EventBus.getDefault().register(this);

        // Methods marked @JavascriptInterface are callable from the page as mainWeb.name().
        Object obj = new Object() {
            @JavascriptInterface
            public void back() {
                MainWebActivity.this.finish();
            }

            @JavascriptInterface
            public String getParams() {
                return getParamsForWeb();
            }

            /** 打开本地页面："openClass" 公开课，"classPractice" 课堂练习，"classVideo" 课堂视频，"textbook" 电子课本，
             * "sendWeibo" 发班级圈，"searchFriend" 找朋友 */
            @JavascriptInterface
            public void openView(String name) {
                Class<?> cls = null;
                // Both open SmallClassActivity with key 1 for video and 0 for the textbook; names
                // not listed do nothing.
                if ("classVideo".equals(name) || "textbook".equals(name)) {
                    // SmallClassActivity：key 1 课堂视频，key 0 电子课本
                    startActivity(new Intent(MainWebActivity.this, SmallClassActivity.class)
                            .putExtra("key", "classVideo".equals(name) ? 1 : 0));
                } else if ("openClass".equals(name)) {
                    cls = OpenClassActivity.class;
                } else if ("classPractice".equals(name)) {
                    cls = ClassPracticeAcitivity.class;
                } else if ("sendWeibo".equals(name)) {
                    cls = SendWeiboActivity.class;
                } else if ("searchFriend".equals(name)) {
                    cls = SearchFriendActivity.class;
                }
                if (cls != null) {
                    startActivity(new Intent(MainWebActivity.this, cls));
                }
            }

            @JavascriptInterface
            public void playVideo(String poster, String source) {
                Intent video = new Intent(MainWebActivity.this, VideoActivity.class);
                video.putExtra("poster", poster);
                video.putExtra("source", source);
                startActivity(video);
            }

            /** 绑定孩子成功：重新登录以取得孩子列表 */
            @JavascriptInterface
            public void childBound() {
                // Bridge calls do not arrive on the UI thread, so the relogin is moved there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With auto login the relogin continues to MainActivity as from
                        // LoginActivity; otherwise it passes no intent and 1.
                        if (isAutoLogin) {
                            new UserLoginTask(account, pwd, MainWebActivity.this,
                                    new Intent(MainWebActivity.this, MainActivity.class), 0).execute();
                        } else {
                            new UserLoginTask(account, pwd, MainWebActivity.this, null, 1).execute();
                        }
                    }
                });
            }
        };

        CordovaWebViewEngine engine = appView.getEngine();
        // Settings and the mainWeb bridge apply only with the Crosswalk engine; with another
        // engine the page loads without them.
        if (engine instanceof XWalkWebViewEngine) {
            XWalkCordovaView xwalkCordovaView = (XWalkCordovaView) engine.getView();
            XWalkSettings settings = xwalkCordovaView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setSaveFormData(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            xwalkCordovaView.addJavascriptInterface(obj, "mainWeb");
        }
        loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate may finish before registering, so unregister only if registration happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** 重新登录后孩子列表变了，页面重新加载数据 */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS command) {
        if (command == ImCommonConstants.IM_COMMANDS.UPDATE_CHILDREN_WEB) {
            // Calls the page's refresh function only if it defines one.
            loadUrl("javascript:window.refresh && window.refresh()");
        }
    }

    /**
     * Maps push actions onto pageOf's numbers; any other action gives -1, so the activity
     * finishes.
     */
    private static int selecterOf(AppAction action) {
        switch (action) {
            case HOMEWORK:
                return 3;
            case ACHEIEVEMENT:
                return 2;
            case CLASS_NOTICE:
                return 7;
            case NOTICE_PLATFORM:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Returns null for unlisted numbers, including -1, which makes onCreate finish.
     */
    private static String pageOf(int selecter) {
        switch (selecter) {
            case 2:
                return WWW_V2 + "performance/main.html";
            case 3:
                return WWW_V2 + "home-work/main.html";
            case 4:
                return WWW_V2 + "class-schedule/main.html";
            case 5:
                return WWW_V2 + "class-space/main.html";
            case 6:
                return WWW_V2 + "school-notice/main.html";
            case 7:
                return WWW_V2 + "class-notice/main.html";
            case 8:
                return ATTENDANCE_URL;
            case 10:
                return WWW_V2 + "reset-password/main.html";
            case 11:
                return WWW_V2 + "settings/main.html";
            case 13:
                return WWW_V2 + "my-children/main.html";
            case 15:
                return WWW_V2 + "questionnaire/main.html";
            case BIND_CHILDREN:
                return WWW_V2 + "bind-child/main.html";
            case 29:
                return WWW_V2 + "leave-for-class/main.html";
            case 30:
                return WWW_V2 + "online-learning/main.html";
            case 31:
                return WWW_V2 + "cms/main.html";
            default:
                return null;
        }
    }

    /** 页面参数：打开方式、推送内容、账号，以及当前用户、选中的孩子和服务器地址 */
    private String getParamsForWeb() {
        // Built anew on each call, so the page sees the current user and child; putting a null
        // value leaves the key out of the JSON.
        Intent intent = getIntent();
        EleduApplication application = EleduApplication.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("selecter", selecter);
            params.put("actionMsg", intent.getStringExtra("actionMsg"));
            params.put("title", intent.getStringExtra("title"));
            params.put("description", intent.getStringExtra("description"));
            params.put("account", account);
            params.put("pwd", pwd);
            params.put("isAutoLogin", isAutoLogin);
            params.put("user", application.getUserJsonObject());
            params.put("child", application.getSelectChildrenJsonObject());
            params.put("host", EduURLConstant.CJKQ_HOST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
