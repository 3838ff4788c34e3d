// Stand-in for VerticalBannerView (not served): shows one item of its adapter at a time and, once started,
// slides the next one in from below every few seconds.
package com.dino.verticalbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {
    private static final long GAP = 4000;
    private BaseBannerAdapter<?> mAdapter;
    private View mItemView;
    private int mPosition;
    private boolean mStarted;
    private final Runnable mFlip = new Runnable() {
        @Override
        public void run() {
            mPosition = (mPosition + 1) % mAdapter.getCount();
            mAdapter.setItem(mItemView, mPosition);
            mItemView.setTranslationY(getHeight());
            mItemView.animate().translationY(0);
            postDelayed(this, GAP);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseBannerAdapter<?> adapter) {
        stop();
        removeAllViews();
        mAdapter = adapter;
        adapter.attach(this);
        mItemView = adapter.getView(this);
        addView(mItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPosition = 0;
        onDataChanged();
    }

    void onDataChanged() {
        removeCallbacks(mFlip);
        if (mPosition >= mAdapter.getCount()) {
            mPosition = 0;
        }
        mItemView.setVisibility(mAdapter.getCount() == 0 ? INVISIBLE : VISIBLE);
        if (mAdapter.getCount() > 0) {
            mAdapter.setItem(mItemView, mPosition);
        }
        if (mStarted) {
            start();
        }
    }

    public void start() {
        mStarted = true;
        removeCallbacks(mFlip);
        if (mAdapter != null && mAdapter.getCount() > 1) {
            postDelayed(mFlip, GAP);
        }
    }

    public void stop() {
        mStarted = false;
        removeCallbacks(mFlip);
    }
}
