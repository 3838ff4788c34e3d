// Stand-in for Apache Cordova 6.x CordovaWebViewEngine (not served in a non-AndroidX form): what a web view engine offers.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    View getView();

    void loadUrl(String url);

    boolean canGoBack();

    void goBack();

    void destroy();
}
