/*
 * Two-child layout in which child 1, the panel, slides vertically over child 0 using
 * ViewDragHelper. The content is sized to the height above the handle; the panel is full height
 * and is laid out at top 0 when expanded or at collapsedTop when collapsed. Touches are
 * intercepted only when the down lands on the handle strip at the panel's top. Drags are clamped
 * between the two ends, and on release the helper settles at one end; onViewDragStateChanged then
 * updates mExpanded and notifies the listener. computeScroll drives the settle animation frame by
 * frame.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上拉面板布局：第一个子View是主内容，第二个子View是面板。面板收起时只露出它的第一个子View
 * （拖动条），按住拖动条可把面板拉起盖住主内容，松手后停在展开或收起位置；点一下拖动条切换。
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private final ViewDragHelper mDragHelper;
	private PanelSlideListener mListener;
	/**
	 * The last settled side; onLayout uses it to decide where to put the panel.
	 */
	private boolean mExpanded = false;
	/**
	 * Set on each ACTION_DOWN; it gates interception, touch handling and view capture for the rest
	 * of that gesture.
	 */
	private boolean mOnHandle = false;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	private View panel() {
		// Needs at least two children: index 0 is the content, index 1 is the panel.
		return getChildAt(1);
	}

	/** 面板收起时露出的高度：面板第一个子View（拖动条）的高度 */
	private int handleHeight() {
		View p = panel();
		// Gives 0 when the panel has no child views; collapsedTop is then the full height, so a
		// collapsed panel is entirely below the view.
		return p instanceof ViewGroup && ((ViewGroup) p).getChildCount() > 0
				? ((ViewGroup) p).getChildAt(0).getMeasuredHeight() : 0;
	}

	private int collapsedTop() {
		return getHeight() - handleHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		// The panel is measured before the content because handleHeight reads its handle's
		// measured height from this pass.
		panel().measure(wSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// With height 1000 and a 120px handle, the content gets 880 and the collapsed panel top is
		// 880, so the two do not overlap.
		getChildAt(0).measure(wSpec, MeasureSpec.makeMeasureSpec(Math.max(0, h - handleHeight()), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		int top = mExpanded ? 0 : collapsedTop();
		panel().layout(0, top, panel().getMeasuredWidth(), top + panel().getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The y position is taken relative to the panel's current top.
			int y = (int) ev.getY() - panel().getTop();
			mOnHandle = y >= 0 && y < handleHeight();
		}
		// Touches that start off the handle are never intercepted, so they reach the content and
		// panel children normally.
		return mOnHandle && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mOnHandle) {
			// Returning false for a down off the handle means this layout gets no further events
			// from that gesture.
			return false;
		}
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			// Keeps requesting frames until the settle finishes.
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the panel can be captured, and only by a gesture that began on its handle.
			return mOnHandle && child == panel();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// ViewDragHelper uses this range when judging vertical touch slop; it equals the
			// distance between the two rest positions.
			return collapsedTop();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keeps the top between 0 (expanded) and collapsedTop.
			return Math.max(0, Math.min(top, collapsedTop()));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (mListener != null && collapsedTop() > 0) {
				// The offset is 1 at top 0 and 0 at collapsedTop; collapsedTop 880 and top 220
				// give 1 - 0.25 = 0.75. The > 0 check avoids dividing by zero.
				mListener.onPanelSlide(changedView, 1f - (float) top / collapsedTop());
			}
		}

		@Override
		public void onViewReleased(View child, float xvel, float yvel) {
			boolean expand;
			if (yvel != 0) {
				// Any vertical fling decides the end: negative (upward) velocity expands, downward
				// velocity collapses.
				expand = yvel < 0;
			} else if (child.getTop() == (mExpanded ? 0 : collapsedTop())) {
				expand = !mExpanded; // 点一下拖动条
			} else {
				// Otherwise the panel goes to the nearer end: with collapsedTop 880, a release at
				// top 400 expands and one at 500 collapses.
				expand = child.getTop() < collapsedTop() / 2;
			}
			mDragHelper.settleCapturedViewAt(0, expand ? 0 : collapsedTop());
			// Starts the frames that computeScroll uses to continue the settle.
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state != ViewDragHelper.STATE_IDLE) {
				return;
			}
			// The state comes from where the panel came to rest, so listeners are called only when
			// the settled side really changes.
			boolean expanded = panel().getTop() == 0;
			if (expanded != mExpanded) {
				mExpanded = expanded;
				if (mListener != null) {
					if (expanded) {
						mListener.onPanelExpanded(panel());
					} else {
						mListener.onPanelCollapsed(panel());
					}
				}
			}
		}
	}
}
