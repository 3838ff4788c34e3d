// Stand-in for Apache Cordova 6.x CordovaWebView (not served in a non-AndroidX form): the activity's web view, over its engine.
package org.apache.cordova;

public class CordovaWebView {
    private final CordovaWebViewEngine engine;

    public CordovaWebView(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    public boolean canGoBack() {
        return engine.canGoBack();
    }

    public void loadUrl(String url) {
        engine.loadUrl(url);
    }
}
