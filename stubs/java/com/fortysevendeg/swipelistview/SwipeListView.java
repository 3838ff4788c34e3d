// Stand-in for 47deg's SwipeListView (not served): a ListView whose rows swipe left to show what lies under them.
// A row's root is a ViewGroup whose LAST child is the front view and the child before it the back view
// (put it at the row's right end); the front slides left by the back view's width. A tap on a row gives
// onClickFrontView(position), or onClickBackView(position) while that row is open; positions count the headers.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private final int touchSlop;
    private BaseSwipeListViewListener listener;
    private float downX;
    private float downY;
    private View front;
    private View back;
    private View openedFront;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void closeOpenedItems() {
        if (openedFront != null) {
            openedFront.animate().translationX(0);
            openedFront = null;
        }
    }

    /** Rows are bound again after a data change, so every row is closed first. */
    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        for (int i = 0; i < getChildCount(); i++) {
            View f = frontOf(getChildAt(i));
            if (f != null) {
                f.setTranslationX(0);
            }
        }
        openedFront = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (listener != null && position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
            if (view != null && frontOf(view) == openedFront) {
                listener.onClickBackView(position);
            } else {
                listener.onClickFrontView(position);
            }
        }
        return super.performItemClick(view, position, id);
    }

    private static View frontOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return null;
    }

    /** Returns true while a horizontal swipe of a row is under way. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                boolean isRow = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
                View row = isRow ? getChildAt(position - getFirstVisiblePosition()) : null;
                front = row == null ? null : frontOf(row);
                back = front == null ? null : ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 2);
                if (openedFront != null && openedFront != front) {
                    closeOpenedItems();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && front != null) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (!swiping && Math.abs(dy) > touchSlop) {
                    closeOpenedItems();
                }
                if (swiping) {
                    float start = front == openedFront ? -back.getWidth() : 0;
                    front.setTranslationX(Math.max(-back.getWidth(), Math.min(0, start + dx)));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                boolean open = front.getTranslationX() < -back.getWidth() / 2f;
                front.animate().translationX(open ? -back.getWidth() : 0);
                openedFront = open ? front : null;
                return true;
            default:
                return swiping;
        }
    }
}
