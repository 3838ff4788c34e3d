// Stand-in for Crosswalk's XWalkSettings (not served): the setters the app calls, applied to Android's WebSettings.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
    private final WebSettings settings;

    public XWalkSettings(WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setLoadWithOverviewMode(boolean flag) {
        settings.setLoadWithOverviewMode(flag);
    }

    public void setSupportZoom(boolean flag) {
        settings.setSupportZoom(flag);
    }

    @SuppressWarnings("deprecation")
    public void setSaveFormData(boolean flag) {
        settings.setSaveFormData(flag);
    }

    public void setAllowFileAccess(boolean flag) {
        settings.setAllowFileAccess(flag);
    }
}
