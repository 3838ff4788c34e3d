package com.eltelix.edu.parent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A web screen loads the page its tag names and hands the page its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class DetailsWebActivityTest {

    @Test
    public void registerPageLoadsAndReachesItsBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsWebActivity.class)
                .putExtra("tag", "register");
        DetailsWebActivity activity = Robolectric.buildActivity(DetailsWebActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView web = ((XWalkCordovaView) content.getChildAt(0)).getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/www_v2/html/register/main.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // what the page's details.getDistrictCode() and details.back() reach
        XWalkCordovaView.Bridge details = (XWalkCordovaView.Bridge) shadow.getJavascriptInterface("details");
        assertEquals("510700", details.invoke("getDistrictCode", "[]"));
        details.invoke("back", "[]");
        assertTrue(activity.isFinishing());
    }
}
