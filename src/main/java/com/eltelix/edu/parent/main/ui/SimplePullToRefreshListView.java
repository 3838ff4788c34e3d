/*
 * Pull-to-refresh states: DONE is idle, PULL is dragged down less than the header height, RELEASE
 * is dragged far enough, and REFRESHING lasts from release until onRefreshComplete. The header is
 * a TextView list header; its top padding moves from -mHeaderHeight (hidden) toward 0 (fully
 * shown) as the finger drags. Callers must call onRefreshComplete after their onRefresh work to
 * hide the header and allow new pulls.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新ListView：列表在顶部时下拉，头部显示提示，拉够头部高度后松开即回调onRefresh，
 * 直到onRefreshComplete收起头部。
 */
public class SimplePullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnRefreshListener mListener;
	private TextView mHeader;
	private int mHeaderHeight;
	private int mPad;
	private int mState = DONE;
	/**
	 * -1 means no start point; one is recorded only while the first row is visible.
	 */
	private float mStartY = -1;

	public SimplePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural text height
		// before any layout.
		mHeader.measure(0, 0);
		// 头部高度 = 文字高度 + 上下留白；顶部内边距为 -mHeaderHeight 时完全收起
		mPad = (int) (15 * getResources().getDisplayMetrics().density);
		mHeaderHeight = mHeader.getMeasuredHeight() + 2 * mPad;
		setHeaderPadding(-mHeaderHeight);
		// The header is added with no data and as not selectable.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mState = DONE;
		setHeaderPadding(-mHeaderHeight);
	}

	private void setHeaderPadding(int top) {
		// The extra mPad makes the offset relative to the full header. With mPad 45 and text
		// height 50, mHeaderHeight is 140; top -140 gives padding -95, and -95 + 50 + 45 = 0
		// visible height.
		mHeader.setPadding(0, top + mPad, 0, mPad);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == REFRESHING) {
				break;
			}
			// Picks up a start point when the list reaches its top partway through a drag that
			// began lower down.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// Halving the finger distance moves the header at half speed; with a 140px header the
			// state turns RELEASE after 280px of drag.
			int dy = mStartY < 0 ? 0 : (int) ((ev.getY() - mStartY) / 2);
			if (dy > 0) {
				mState = dy >= mHeaderHeight ? RELEASE : PULL;
				mHeader.setText(mState == RELEASE ? "松开刷新" : "下拉刷新");
				setHeaderPadding(dy - mHeaderHeight);
				// setSelection(0) keeps the header row on top while its padding grows, and
				// returning true keeps the list from scrolling on this move.
				setSelection(0);
				return true;
			} else if (mState != DONE) {
				// Dragging back above the start point hides the header and resets the state.
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == RELEASE) {
				mState = REFRESHING;
				mHeader.setText("正在加载...");
				// Padding 0 shows the whole header; while REFRESHING, the MOVE branch ignores
				// drags until onRefreshComplete.
				setHeaderPadding(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState == PULL) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
