/*
 * Opens one bundled HTML page chosen by the intent's "tag" extra, appending the "id" extra to the
 * detail pages, inside a Cordova activity. When the tag is known and the engine is the Crosswalk
 * one, it turns on JavaScript and file access and exposes an object named "details" through which
 * the page can close the activity or read a fixed code string. The back key goes back in web
 * history first and finishes the activity when no history is left.
 */
package com.eltelix.edu.parent.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

public class DetailsWebActivity extends CordovaActivity {
    /**
     * The detail page URLs end in ".html" and the id is appended verbatim, so any query separator
     * has to be part of the id string itself.
     */
    private String SCHOOL_NOTICE_DETAIL_URL = "file:///android_asset/"
            + "www/html/school/schoolNoticeDetail.html";
    private String WEIBO_DETAIL_URL = "file:///android_asset/"
            + "www/html/study_circle/weiboDetail.html";
    private String CLASS_DETAIL_URL = "file:///android_asset/"
            + "www/html/study_circle/classTwitterDetail.html";
    private String ACTIVITY_DETAIL_URL = "file:///android_asset/"
            + "www/html/study_circle/activityDetail.html";
    private String PUBLIC_EDU_URL = "file:///android_asset/"
            + "www/html/school/campus_administration_detail.html";
    private String RECOMMOND_URL = "file:///android_asset/"
            + "www/html/study_circle/recommendDetail.html";
    /**
     * The three activity list pages and the register and forget-password pages are loaded without
     * the id.
     */
    private String ACTIVITY_MY_URL = "file:///android_asset/"
            + "www/html/study_circle/activityListMy.html";
    private String ACTIVITY_PARENT_URL = "file:///android_asset/"
            + "www/html/study_circle/activityListParent.html";
    private String ACTIVITY_STU_URL = "file:///android_asset/"
            + "www/html/study_circle/activityListStudent.html";
    private String REGISTER_URL = "file:///android_asset/"
            + "www_v2/html/register/main.html";
    private String FORGET_URL = "file:///android_asset/"
            + "www_v2/html/forget-password/main.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示进度条
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // Either extra may be absent; a missing tag loads nothing.
        String id = getIntent().getStringExtra("id");
        String tag = getIntent().getStringExtra("tag");
        loadTarget(id, tag);
    }

    private void loadTarget(String id, String tag) {
        // Stays false for a null or unrecognised tag, in which case no page is loaded and no
        // JavaScript interface is added.
        boolean islegal = false;// 判断是否合法

        if (tag == null) {
            islegal = false;

        } else if ("notice".equals(tag)) {
            // A missing id is appended as the text "null", because Java string concatenation
            // converts a null reference that way.
            loadUrl(SCHOOL_NOTICE_DETAIL_URL + id);
            islegal = true;
        } else if ("weibo".equals(tag)) {
            loadUrl(WEIBO_DETAIL_URL + id);
            islegal = true;
        } else if ("class".equals(tag)) {
            loadUrl(CLASS_DETAIL_URL + id);
            islegal = true;
        } else if ("mActivity".equals(tag)) {
            loadUrl(ACTIVITY_DETAIL_URL + id);
            islegal = true;
        } else if ("public_edu".equals(tag)) {
            loadUrl(PUBLIC_EDU_URL + id);
            islegal = true;
        } else if ("recommond".equals(tag)) {
            loadUrl(RECOMMOND_URL + id);
            islegal = true;
        } else if ("ActivityMy".equals(tag)) {
            loadUrl(ACTIVITY_MY_URL);
            islegal = true;
        } else if ("ActivityParent".equals(tag)) {
            loadUrl(ACTIVITY_PARENT_URL);
            islegal = true;
        } else if ("ActivityStudent".equals(tag)) {
            loadUrl(ACTIVITY_STU_URL);
            islegal = true;
        } else if ("forget".equals(tag)) {
            loadUrl(FORGET_URL);
            islegal = true;
        } else if ("register".equals(tag)) {
            loadUrl(REGISTER_URL);
            islegal = true;
        }

        if (islegal) {
            // Only methods marked with the annotation are callable from page JavaScript.
            Object highSpeedJsInterface = new Object() {
                @JavascriptInterface
                public void back() {
                    // Lets the page close the activity itself, for example from its own back
                    // button.
                    DetailsWebActivity.this.finish();
                }

                @JavascriptInterface
                public String getDistrictCode() {
                    // Returns the same fixed code string on every call.
                    return "510700";
                }
            };

            // The settings and the interface are applied only when the engine is the Crosswalk
            // one; any other engine gets neither.
            CordovaWebViewEngine webview = appView.getEngine();
            if (webview instanceof XWalkWebViewEngine) {
                XWalkCordovaView wv = (XWalkCordovaView) webview.getView();
                XWalkSettings settings = wv.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setLoadWithOverviewMode(true);
                settings.setSupportZoom(false);
                settings.setSaveFormData(false);
                settings.setAllowFileAccess(true);

                // Page scripts reach these methods as the global object named "details".
                wv.addJavascriptInterface(highSpeedJsInterface, "details");

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode) == KeyEvent.KEYCODE_BACK) {
            // With no web history left, back closes the activity; otherwise the key goes on to
            // CordovaActivity.
            if (!appView.canGoBack()) {
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }
}
