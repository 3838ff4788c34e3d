/*
 * Shows a video player fragment in the bofang_layout container, with a two-tab pager below it that
 * holds detail and comment fragments. onCreate inflates the layout, keeps the container's first
 * layout params, and adds the player only on first creation. It then builds the tabs.
 * resetBofangLayout swaps the container's layout params and records the full-screen flag.
 * onKeyDown reads that flag, so Back first leaves full screen and otherwise needs a second press
 * within two seconds to finish. onStop cancels the Volley requests tagged with TAG.
 */
package com.eltelix.edu.parent.main;

import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

/**
 * 微课视频播放界面
 */
public class WeikeVideoDisplayActivity extends BaseFragmentActivity
{
    /**
     * Requests queued with this tag are cancelled in onStop.
     */
    public static final String TAG = WeikeVideoDisplayActivity.class.getSimpleName();

    /**
     * Set by resetBofangLayout and cleared by onKeyDown; it decides whether Back leaves full
     * screen or counts toward closing the activity.
     */
    private boolean isFullScreen;

    public static final String MEDIA = "media";
    public static final String MEDIA_SRC = "media_src";
    public static final int LOCAL_AUDIO = 1;
    public static final int STREAM_AUDIO = 2;
    public static final int RESOURCES_AUDIO = 3;
    public static final int LOCAL_VIDEO = 4;
    public static final int STREAM_VIDEO = 5;

    private Uri uri;
    private VideoView mVideoView;
    private ImageButton mBack;
    private ProgressBar pb;
    private TextView downloadRateView, loadRateView;
    private Bundle extras;
    /**
     * Time in milliseconds of the last Back press that did not close the activity; it starts at 0,
     * so the first press always falls outside the two-second window.
     */
    private long mExitTime;
    private String path = "rtmp://203.0.113.10:1935/live/pgm";

    private View bofangLayout;
    private ViewGroup.LayoutParams bofangLayoutParams;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.videobuffer);
        bofangLayout = findViewById(R.id.bofang_layout);
        // Captured right after inflation, before resetBofangLayout can replace the container's
        // params.
        bofangLayoutParams = bofangLayout.getLayoutParams();

        // On recreation the fragment manager restores the earlier player itself, so adding another
        // here would stack a second player in the same container.
        if (icicle == null) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle bundle = new Bundle();
        // The fragment receives its source under the keys mediaSrc and url.
        bundle.putString("mediaSrc", "这是方法二");
        bundle.putString("url", "http://media.example/o_19qnj0cn519qljv583fntdsq186.mp4");
        fragment.setArguments(bundle);

        // This is the platform fragment manager, not the support one the tabs use; onKeyDown must
        // look the player up through this same manager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.bofang_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        }

        initView();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by TAG drops pending requests from this screen so their callbacks are not
        // delivered after it stops.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Callers pass the params to apply, full-screen or windowed, and the matching flag so that
     * onKeyDown knows which mode is active.
     */
    public void resetBofangLayout(boolean fullScreen, ViewGroup.LayoutParams localLayoutParams)
    {
        this.isFullScreen = fullScreen;
        bofangLayout.setLayoutParams(localLayoutParams);
    }

    private void initView() {
        // Both tabs receive the same intent extras as their arguments.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.vedio_detail), VedioDetailFragment.class, getIntent().getExtras())
                        .add(getString(R.string.vedio_comment), VedioCommentMainFragment.class, getIntent().getExtras())
                        .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.vedio_viewpager);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both alive, so switching tabs does not recreate
        // either fragment.
        viewPager.setOffscreenPageLimit(2);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.vedio_navigation_bar);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
    }

    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Only the back view finishes the activity; every other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true, so Back is reported as handled unless the exit branch changes it.
        boolean resultValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // In full screen, Back switches the player to windowed mode and is consumed; it does
            // not start the exit timer.
            if (isFullScreen)
            {
                isFullScreen=false;

                // The cast assumes the container holds a VideoPlayFragment, which onCreate adds.
                VideoPlayFragment bofangFragment = (VideoPlayFragment) getFragmentManager().findFragmentById(R.id.bofang_layout);
                bofangFragment.doVideoFullOrWindow(false);

            }
            else
            {
                // Example: a press at t=10000 with mExitTime 0 gives 10000 > 2000, so it records
                // the time; a press at t=11500 gives 1500 and finishes; a press at t=12500 gives
                // 2500 and starts the window again.
                if ((System.currentTimeMillis() - mExitTime) > 2000)
                {
                    mExitTime = System.currentTimeMillis();
                    // This first press is reported as not handled here.
                    resultValue = false;
                }
                else
                {
                    this.finish();
                    return true;
                }
            }
        }
        else
        {
            // Keys other than Back get the default handling.
            return super.onKeyDown(keyCode, event);
        }

        return resultValue;
    }
}
