/*
 * Hosts a video player fragment above a two-tab pager of detail and comment pages, and handles
 * back presses and reloads for the player. onCreate places a VideoPlayFragment in the
 * bofang_layout container through the platform FragmentManager and registers this activity as its
 * reload callback. The tabs use the support FragmentManager, so player lookups in onKeyDown and
 * reloadVedio go through getFragmentManager instead. resetBofangLayout records the full-screen
 * state that onKeyDown reads. A url stored through setUrl is replayed by onActivityResult through
 * reloadVedio, which swaps in a fresh player fragment.
 */
package com.eltelix.edu.parent.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.main.fragment.VedioCommentMainFragment;
import com.eltelix.edu.parent.main.fragment.VedioDetailFragment;
import com.eltelix.edu.parent.main.fragment.VideoPlayFragment;
import com.eltelix.edu.parent.main.util.EduVolleyManager;

import io.vov.vitamio.widget.VideoView;

public class VideoDisplayActivity extends BaseFragmentActivity implements VideoPlayFragment.ReloadVedioInterface {
    public static final String TAG = VideoDisplayActivity.class.getSimpleName();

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
     * Time of the last back press that opened the two-second exit window. It is 0 until the first
     * press, so the first press always falls outside the window.
     */
    private long mExitTime;

    private String path = "rtmp://203.0.113.10:1935/live/pgm";
    private Uri uri;
    private Bundle extras;

    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;

    private View bofangLayout;
    /**
     * Set by resetBofangLayout and cleared by onKeyDown when back leaves full screen.
     */
    private boolean isFullScreen;
    private ViewGroup.LayoutParams bofangLayoutParams;

    /**
     * Set through setUrl; while it is non-null, every onActivityResult reloads the player with it.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.videobuffer);

        bofangLayout = findViewById(R.id.bofang_layout);
        bofangLayoutParams = bofangLayout.getLayoutParams();

        // The fragment is built on every create, but it is only added when the container holds
        // none.
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mediaSrc", "这是方法二");
        fragment.setArguments(bundle);
        fragment.setUpdate(this);

        FragmentManager fm = getFragmentManager();
        // After recreation the FragmentManager restores the earlier player into bofang_layout, and
        // adding another would stack a second player. The restored one is therefore kept and only
        // pointed at this new activity as its reload callback.
        VideoPlayFragment restored = (VideoPlayFragment) fm.findFragmentById(R.id.bofang_layout);
        if (restored != null) {
            restored.setUpdate(this);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.bofang_layout, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        // initView must follow setContentView, since it looks up the pager and the tab bar by id.
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every Volley request queued with this class's TAG as its tag, so their callbacks
        // are not delivered once the screen stops.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Stores the full-screen flag for onKeyDown and applies the caller's layout params to the
     * player container, whichever size they describe.
     */
    public void resetBofangLayout(boolean fullScreen, ViewGroup.LayoutParams localLayoutParams) {
        this.isFullScreen = fullScreen;
        bofangLayout.setLayoutParams(localLayoutParams);
    }

    /**
     * Page-change listener whose callbacks are all empty, so it reacts to no page event.
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }


    }

    private void initView() {
        // Both tabs receive the launching intent's extras as their fragment arguments, so the
        // detail and comment pages see the same data.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.vedio_detail), VedioDetailFragment.class, getIntent().getExtras())
                        .add(getString(R.string.vedio_comment), VedioCommentMainFragment.class, getIntent().getExtras())
                        .create());
        ViewPager viewPager = (ViewPager) findViewById(R.id.vedio_viewpager);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        viewPager.setOffscreenPageLimit(2);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.vedio_navigation_bar);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
    }

    /**
     * Finishes the screen for the view with id back; clicks on any other view do nothing.
     */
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

            // In full screen, back only returns the player to window mode through the fragment,
            // and the event is consumed.
            if (isFullScreen) {
                isFullScreen = false;
                VideoPlayFragment videoPlayFragment = (VideoPlayFragment) getFragmentManager().findFragmentById(R.id.bofang_layout);
                videoPlayFragment.doVideoFullOrWindow(false);

            } else {
                // Otherwise two presses within 2000 ms are needed. A press at 10000 ms stores the
                // time and returns false; a second at 11500 ms (1500 ≤ 2000) finishes, while one
                // at 12600 ms would start a new window instead.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    mExitTime = System.currentTimeMillis();
                    flag = false;
                } else {
                    finish();
                }
            }
            return flag;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void reloadVedio(String url) {
        Log.d(TAG, "----------------reloadVedio----------");
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mediaSrc", "这是方法二");
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.setUpdate(this);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.bofang_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.url != null) {
            reloadVedio(url);
        }
    }

}
