/*
 * Launches PlayerActivity to play media. with() stores the calling Activity in a static field.
 * play() then sends one parsed URI, and playList() sends a string array under the "uri_list"
 * extra, each with its own action string.
 */
package com.eltelix.edu.baseplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BasePlayer {

    /**
     * Static, so every BasePlayer shares it, and the latest with() call decides which Activity
     * play and playList start from.
     */
    private static Activity context;

    public static BasePlayer with(Activity  mContext) {
        context = mContext;
        return new BasePlayer();
    }

    private Intent buildIntent(Activity context) {
        Intent intent= new Intent(context,
                PlayerActivity.class);
        return intent;
    }

    public void play(String uri){
        Intent intent = buildIntent(context)
                .setData(Uri.parse(uri))
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
        context.startActivity(intent);
    }

    public void playList(String[] uriList){
        Intent intent = buildIntent(context)
                .putExtra("uri_list", uriList)
                .setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
        context.startActivity(intent);
    }

}
