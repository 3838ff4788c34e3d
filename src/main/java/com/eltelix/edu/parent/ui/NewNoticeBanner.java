/*
 * Shows a list of views one at a time in a parent container, swapping to the next view on a timer
 * and sliding it up into place. A single shared instance holds all the state, so `init` must run
 * before `initViews`, because `initViews` uses the parent and the placeholder that `init` creates.
 * `initViews` puts in a placeholder for an empty list, or shows a lone view directly.
 * `startTurning` works only with two or more views: it posts `adSwitchTask`, which swaps the child
 * and then reposts itself. `stopTurning` clears the flag and removes the pending task.
 */
package com.eltelix.edu.parent.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.eltelix.edu.parent.R;

import java.util.List;

/**
 * 类名称：NewNoticeBanner
 * 类职责：通知栏轮播工具
 */

public class NewNoticeBanner {


    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    private ViewGroup parentView;
    private Context context;
    /**
     * Index of the next view to show; it is kept across `initViews` and `startTurning` calls and
     * wraps back to 0 once it passes the list end.
     */
    private int count = 0;
    private boolean turning = false;
    private long autoTurningTime;
    private List<View> views;
    private RelativeLayout rlNodata;
    private Handler timeHandler = new Handler();

    private static class Holder {
        static NewNoticeBanner INSTANCE = new NewNoticeBanner();
    }

    public static synchronized NewNoticeBanner getInstance() {
        return Holder.INSTANCE;
    }

    public NewNoticeBanner init(Context context, ViewGroup view) {
        this.parentView = view;
        this.context = context;
        // Y moves from twice the view's height down to 0, so the incoming view slides up into
        // place over 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(500);

        // Y moves from 0 to minus one height, sliding the outgoing view up and out.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(500);
        // Inflated with no parent so it can later be added to `parentView` as its child.
        rlNodata = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.new_notice_nodata, null);
        return this;
    }

    public NewNoticeBanner initViews(List<View> views) {
        this.views = views;
        parentView.removeAllViews();
        if (null == this.views || this.views.size() == 0) {
            // An empty or null list shows the placeholder and cancels any pending swap.
            stopTurning();
            parentView.addView(rlNodata);
        } else if (this.views.size() == 1) {
            parentView.addView(this.views.get(0));
        }
        return this;
    }

    public void startTurning(long autoTurningTime) {
        if (this.views == null || this.views.size() <= 1) {
            return;
        }
        // Cancelling first keeps two self-reposting task chains from running at once.
        if (turning) {
            stopTurning();
        }
        turning = true;
        this.autoTurningTime = autoTurningTime;
        timeHandler.postDelayed(adSwitchTask, autoTurningTime);
    }

    public void stopTurning() {
        turning = false;
        timeHandler.removeCallbacks(adSwitchTask);
    }

    private Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            // The flag check lets a tick that is already queued do nothing after `stopTurning`.
            if (null != parentView && turning) {
                View currentView = parentView.getChildAt(0);
                if (currentView != null) {
                    currentView.setVisibility(View.GONE);
                    currentView.startAnimation(mHiddenAction);
                }
                parentView.removeAllViews();
                // With 3 views, `count` values 0, 1 and 2 show views 0 to 2; at 3 it resets to 0,
                // and the increment below makes the next tick show view 1.
                if (count <= views.size() - 1) {
                    parentView.addView(views.get(count));
                } else {
                    count = 0;
                    parentView.addView(views.get(count));
                }

                views.get(count).setVisibility(View.VISIBLE);
                views.get(count).startAnimation(mShowAction);
                count++;
                // The task reposts itself, so swapping continues until `stopTurning` runs.
                timeHandler.postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

}
