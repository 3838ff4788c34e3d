/*
 * Plays a single video with no tab pager, adding a VideoPlayFragment_v2 to bofang_layout unless a
 * restored one is already there; in that case it only re-registers itself as the reload callback.
 * resetBofangLayout keeps the full-screen flag that onKeyDown checks. Back leaves full screen
 * first and otherwise needs a second press within two seconds. reloadVedio rebuilds the player
 * from the current fragment's arguments.
 */
package com.eltelix.edu.parent.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.fragment.VideoPlayFragment_v2;
import com.eltelix.edu.parent.main.util.EduVolleyManager;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

/**
 * Single-screen player without tabs. It reads url and id from the launching
 * intent and passes both to VideoPlayFragment_v2.
 */
public class VideoDisplayActivity_v2 extends BaseFragmentActivity implements VideoPlayFragment_v2.ReloadVedioInterface {
    /**
     * TAG is the simple name of WeikeVideoDisplayActivity, so that name marks the log lines and
     * the Volley requests cancelled in onStop.
     */
    public static final String TAG = WeikeVideoDisplayActivity.class.getSimpleName();

    public static final String MEDIA = "media";
    public static final String MEDIA_SRC = "media_src";

    public static final int LOCAL_AUDIO = 1;
    public static final int STREAM_AUDIO = 2;
    public static final int RESOURCES_AUDIO = 3;
    public static final int LOCAL_VIDEO = 4;
    public static final int STREAM_VIDEO = 5;

    private VideoView mVideoView;
    private ImageButton mBack;

    /**
     * Time of the last back press that opened the two-second exit window; it starts at 0.
     */
    private long mExitTime;

    private String path = "rtmp://203.0.113.10:1935/live/pgm";
    private Uri uri;
    private Bundle extras;

    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;

    private View bofangLayout;
    private boolean isFullScreen;
    private ViewGroup.LayoutParams bofangLayoutParams;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.videobuffer_v2);

        bofangLayout = findViewById(R.id.bofang_layout);
        bofangLayoutParams = bofangLayout.getLayoutParams();

        VideoPlayFragment_v2 fragment = new VideoPlayFragment_v2();
        Bundle bundle = new Bundle();
        bundle.putString("mediaSrc", "这是方法二");
        // The url and id extras go straight into the fragment arguments; a missing extra is stored
        // as null.
        Log.d(TAG, "GET url--->" + getIntent().getStringExtra("url"));
        bundle.putString("url", getIntent().getStringExtra("url"));
        bundle.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(bundle);
        fragment.setUpdate(this);

        FragmentManager fm = getFragmentManager();
        // A player restored after recreation is kept and only re-linked to this activity, so the
        // container never holds two players.
        VideoPlayFragment_v2 restored = (VideoPlayFragment_v2) fm.findFragmentById(R.id.bofang_layout);
        if (restored != null) {
            restored.setUpdate(this);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.bofang_layout, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged with TAG so their callbacks are not delivered
        // after the screen stops.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Records full-screen state for onKeyDown and applies the given params to the player
     * container.
     */
    public void resetBofangLayout(boolean fullScreen, ViewGroup.LayoutParams localLayoutParams) {
        this.isFullScreen = fullScreen;
        bofangLayout.setLayoutParams(localLayoutParams);
    }

    private void initView() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in full screen returns the player to window mode and consumes the event.
            if (isFullScreen) {
                isFullScreen = false;
                VideoPlayFragment_v2 videoPlayFragment = (VideoPlayFragment_v2) getFragmentManager().findFragmentById(R.id.bofang_layout);
                videoPlayFragment.doVideoFullOrWindow(false);

            } else {
                // Outside full screen, the first press only stores the time and returns true,
                // consuming it. A second press within 2000 ms is passed to the superclass's
                // onKeyDown. For presses at 5000 ms and 6200 ms the second passes through; for
                // presses at 5000 ms and 7500 ms the second restarts the window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    mExitTime = System.currentTimeMillis();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            return flag;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** A new player with the same url and id in place of the old one. */
    @Override
    public void reloadVedio(String url) {
        // The url parameter is not read here; the arguments come from the fragment currently in
        // bofang_layout.
        VideoPlayFragment_v2 fragment = new VideoPlayFragment_v2();
        fragment.setArguments(getFragmentManager().findFragmentById(R.id.bofang_layout).getArguments());
        fragment.setUpdate(this);
        // No transition is set, so this swap happens without the fade used in onCreate.
        getFragmentManager().beginTransaction().replace(R.id.bofang_layout, fragment).commit();
    }

}
