/*
 * Plays a video in a Cordova page rendered by Crosswalk. The poster and source arrive as intent
 * extras and are kept in fields. The bundled video.html page calls setVideo through the
 * "videoActivity" JavaScript bridge, which passes both values to the page's own setVideo function.
 * Stopping the activity calls the page's stopPlay.
 */
package com.eltelix.edu.parent.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.XWalkSettings;

public class VideoActivity extends CordovaActivity {

    private String poster = "";
    private String source = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // Missing extras leave the fields at their initial values, so setVideo always has
            // strings to escape.
            if(intent.getStringExtra("poster") != null) {
                setPoster(intent.getStringExtra("poster"));
            }
            if(intent.getStringExtra("source") != null) {
                setSource(intent.getStringExtra("source"));
            }
        }

        Log.v("VideoActivity", "video poster:" + poster);
        Log.v("VideoActivity", "video source:" + source);

        loadUrl("file:///android_asset/www/html/video/video.html");

        CordovaWebViewEngine engine = appView.getEngine();

        // Settings and the JavaScript bridge are applied only when Cordova runs on the Crosswalk
        // engine; with any other engine the page loads without the bridge.
        if (engine instanceof XWalkWebViewEngine) {
            // Getting the XWalk view
            XWalkCordovaView xWalkCordovaView = (XWalkCordovaView)
                    engine.getView();

            // Getting the XWalk settings class
            xWalkCordovaView.getSettings().setJavaScriptEnabled(true);
            XWalkSettings webSettings = xWalkCordovaView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSaveFormData(false);
            webSettings.setSupportZoom(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);

            //添加javascript接口，实现JAVA与javascript的交互
            xWalkCordovaView.addJavascriptInterface(this, "videoActivity");
        }
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }

    /**
     * Called from page script. Bridge calls can arrive off the UI thread, so the URL load is
     * posted to it.
     */
    @org.xwalk.core.JavascriptInterface
    public void setVideo()
    {
        // escape values so they stay inside the JavaScript string literals
        String safePoster = getPoster().replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        String safeSource = getSource().replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        runOnUiThread(() -> appView.loadUrl("javascript:setVideo('" + safePoster + "','" + safeSource + "')"));
        Log.v("videoActivity", "activity-setvideo");
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Stops playback in the page whenever the activity leaves the screen.
        appView.loadUrl("javascript:stopPlay()");
    }

    @Override
    public void onDestroy(){
            Log.v("VideoActivity", "videoActivity onDestroy");
        super.onDestroy();
    }
}
