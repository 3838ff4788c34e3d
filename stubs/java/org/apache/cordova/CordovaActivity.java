// Stand-in for Apache Cordova 6.x CordovaActivity (not served: the served 10.x/14.x are AndroidX-based):
// a plain Activity whose content is one web view engine, created by init() or by the first loadUrl().
package org.apache.cordova;

import android.app.Activity;
import android.view.KeyEvent;

import org.crosswalk.engine.XWalkWebViewEngine;

public class CordovaActivity extends Activity {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;

    protected void init() {
        appView = new CordovaWebView(new XWalkWebViewEngine(this));
        setContentView(appView.getEngine().getView());
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back walks the page history first
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            appView.getEngine().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.getEngine().destroy();
        }
    }
}
