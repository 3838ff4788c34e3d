/*
 * Horizontal pager AdapterView that keeps at most three child views, for positions mCurrent - 1 to
 * mCurrent + 1. They are laid out side by side at x = position * width, and the view moves between
 * them by scrolling itself. fillViews rebuilds that window whenever the adapter, selection or data
 * changes. Touches scroll within the window, and on release a Scroller animates to a page edge.
 * When the animation ends, computeScroll calls switchTo, which moves mCurrent, refills the window
 * reusing views still covered, and notifies the listener.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向滑动切换Adapter中各个View的控件，每屏一个View；只保留当前及左右相邻的View。
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	/**
	 * The shown page's position; fillViews clamps it to 0..count-1, and to 0 for an empty adapter.
	 */
	private int mCurrent;
	/** 第一个子View对应的位置 */
	private int mFirst;
	private ViewSwitchListener mListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinVelocity;
	private float mLastX;
	/**
	 * True during a drag or an intercepted gesture; it stops onLayout from snapping the scroll
	 * position.
	 */
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Data changes rebuild the window without reuse, so every page view is fetched from
			// the adapter again.
			fillViews(false);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// A release must be faster than four times the system minimum fling speed to turn the page
		// regardless of distance.
		mMinVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int start) {
		if (mAdapter != null) {
			// Detaches the observer from the old adapter so its changes no longer rebuild this
			// view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrent = start;
		fillViews(false);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			// Gives null when no child is at mCurrent.
			if (getPositionForView(getChildAt(i)) == mCurrent) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		mCurrent = position;
		fillViews(false);
	}

	@Override
	public int getPositionForView(View view) {
		int index = indexOfChild(view);
		// Positions count from mFirst: mFirst 4 and child index 2 give position 6.
		return index < 0 ? INVALID_POSITION : mFirst + index;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The relayout scrolls back to mCurrent * width at the new width.
		requestLayout();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** 重新取当前位置和左右相邻的View；keep时已有位置的View留用 */
	private void fillViews(boolean keep) {
		// With count 5, mCurrent 9 becomes 4; with count 0 it becomes max(0, -1) = 0.
		mCurrent = Math.max(0, Math.min(mCurrent, count() - 1));
		SparseArray<View> kept = new SparseArray<View>();
		for (int i = 0; keep && i < getChildCount(); i++) {
			// Old children are keyed by position before removal, so views still inside the new
			// window are reused when keep is true.
			kept.put(mFirst + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		// The window starts one page before the current page, or at 0. mCurrent 4 with count 5
		// loads positions 3 and 4. With count 0 the loop adds nothing, so a null adapter is never
		// read.
		mFirst = Math.max(0, mCurrent - 1);
		for (int p = mFirst; p <= mCurrent + 1 && p < count(); p++) {
			View v = kept.get(p);
			// Views that are not reused are dropped, and the adapter is given null as its
			// convertView.
			addViewInLayout(v != null ? v : mAdapter.getView(p, null, this), -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page is measured to exactly this view's size.
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Pages sit at absolute content positions, so scrolling, not moving the children,
			// decides which page is visible.
			int left = getPositionForView(v) * w;
			v.layout(left, 0, left + w, b - t);
		}
		// Skipped during a drag or animation so a layout pass does not jump the page out from
		// under the finger.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrent * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			// A down during a running animation is intercepted at once, so the moving page can be
			// caught.
			mDragging = !mScroller.isFinished();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mLastX = ev.getX();
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastX = ev.getX();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 一次只滑到相邻的一屏
			int min = mFirst * getWidth(), max = Math.min(mCurrent + 1, count() - 1) * getWidth();
			// A finger moving left lowers getX and raises the scroll toward the next page.
			int x = (int) Math.max(min, Math.min(getScrollX() + mLastX - ev.getX(), max));
			scrollTo(x, 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float v = mVelocityTracker.getXVelocity();
			// Without a fling the nearest page is chosen: width 1000 and scrollX 3600 round to 4.
			// Math.max(1, ...) avoids dividing by zero before layout.
			int target = Math.round((float) getScrollX() / Math.max(1, getWidth()));
			// Positive velocity means the finger moved right, which goes back to the previous
			// page.
			if (v > mMinVelocity) {
				target = mCurrent - 1;
			} else if (v < -mMinVelocity) {
				target = mCurrent + 1;
			}
			// The target is clamped to the window, so one release moves at most one page.
			target = Math.max(mFirst, Math.min(target, Math.min(mCurrent + 1, count() - 1)));
			// Animates to the target over 300 ms; computeScroll drives it.
			mScroller.startScroll(getScrollX(), 0, target * getWidth() - getScrollX(), 0, 300);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished()) {
				// When the Scroller finishes, the page under the scroll position becomes current.
				switchTo(Math.round((float) getScrollX() / Math.max(1, getWidth())));
			}
			// Keeps computeScroll running on the next frame.
			postInvalidate();
		}
	}

	private void switchTo(int position) {
		// Returns early so an animation that ends on the same page neither refills nor notifies.
		if (position == mCurrent) {
			return;
		}
		mCurrent = position;
		// keep = true reuses the views still inside the new window and asks the adapter only for
		// the newly entering position.
		fillViews(true);
		if (mListener != null) {
			mListener.onSwitched(getSelectedView(), mCurrent);
		}
	}
}
