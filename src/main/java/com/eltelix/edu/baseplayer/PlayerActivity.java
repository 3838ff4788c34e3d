/*
 * Plays one or more video URIs in order in a full-screen VideoView with a MediaController, and
 * closes itself after the last one completes. onCreate takes the list from the intent. current
 * indexes into it across completions and is saved, so a recreated activity resumes at the same
 * item.
 */
package com.eltelix.edu.baseplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * BasePlayer 启动的播放界面：ACTION_VIEW 播放 data 中的一个地址，ACTION_VIEW_LIST 按顺序播放 "uri_list"
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";

    private VideoView mVideoView;
    private String[] uris;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any intent with non-null data that is not ACTION_VIEW_LIST is treated as a single item,
        // whatever its action.
        if (ACTION_VIEW_LIST.equals(intent.getAction())) {
            uris = intent.getStringArrayExtra(URI_LIST_EXTRA);
        } else if (intent.getData() != null) {
            uris = new String[]{intent.getData().toString()};
        }
        // With no URIs there is nothing to play. Finishing here, before the views are built,
        // leaves mVideoView null, and play is never reached.
        if (uris == null || uris.length == 0) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        MediaController controller = new MediaController(this);
        controller.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnCompletionListener(this);
        // Only the item index is restored, not the playback position, so the item starts again
        // from its beginning.
        current = savedInstanceState == null ? 0 : savedInstanceState.getInt("current");
        play();
    }

    private void play() {
        mVideoView.setVideoURI(Uri.parse(uris[current]));
        mVideoView.start();
    }

    /**
     * 一个播完接着播下一个，全部播完后关闭
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Pre-increment moves to the next index first. With 3 URIs, finishing index 2 makes
        // current 3, which is not below 3, so the activity finishes.
        if (++current < uris.length) {
            play();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", current);
    }
}
