// Stand-in for the Crosswalk Cordova engine (not served): the engine runs on Android's own WebView.
package org.crosswalk.engine;

import android.content.Context;
import android.view.View;

import org.apache.cordova.CordovaWebViewEngine;

public class XWalkWebViewEngine implements CordovaWebViewEngine {
    private final XWalkCordovaView view;

    public XWalkWebViewEngine(Context context) {
        view = new XWalkCordovaView(context);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Only a URL here; Cordova's engines also take a flag clearing navigation history.
     */
    @Override
    public void loadUrl(String url) {
        view.getWebView().loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return view.getWebView().canGoBack();
    }

    @Override
    public void goBack() {
        view.getWebView().goBack();
    }

    @Override
    public void destroy() {
        view.getWebView().destroy();
    }
}
