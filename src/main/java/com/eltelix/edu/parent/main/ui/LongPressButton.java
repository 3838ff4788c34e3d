/*
 * Turns a button into a press-and-hold control for recording. A touch-down schedules a long-press
 * runnable after the system long-press timeout, and moving beyond a small slop cancels it. Lifting
 * or cancelling the touch always reports the end. While the finger stays within the slop, the
 * label switches between a cancel prompt and a continue prompt, depending on whether wantToCancel
 * finds the finger outside the allowed area. Start and end are delivered to the LongPressOperation
 * set through setLongPressOperation.
 */
package com.eltelix.edu.parent.main.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

@SuppressLint("ClickableViewAccessibility")
public class LongPressButton extends Button
{
    /**
     * Pixel distance, per axis, the finger may drift from its touch-down point before the press
     * counts as a move and the pending long press is dropped.
     */
    private static final int TOUCH_SLOP = 20;// 用户抖动大小值

    /**
     * Extra pixels allowed above the top edge and below the bottom edge before wantToCancel
     * reports a cancel gesture.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    /**
     * Set once movement exceeds TOUCH_SLOP and stays true until the next ACTION_DOWN; while it is
     * true the label is no longer updated.
     */
    private boolean isMoved;

    private int mLastMotionX;

    private int mLastMotionY;

    private boolean isRecording = false;

    /**
     * Receiver of the start and end callbacks; when null the touch handling still runs but reports
     * nothing.
     */
    LongPressOperation longPressOperation;

    @SuppressLint("NewApi")
    public LongPressButton(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LongPressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LongPressButton(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();

        Log.i("LongPressButton", "mLongPressRunnable excuted");
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Log.i("LongPressButton", "-------------ACTION_DOWN-----------");

                mLastMotionX = x;
                mLastMotionY = y;
                isMoved = false;
                // Uses the platform long-press timeout, so the start fires after the same delay as
                // a normal long click.
                postDelayed(mLongPressRunnable,
                        ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("LongPressButton", "-------------ACTION_MOVE-----------");

                if (!isMoved)
                {
                    // 判断手指抖动
                    if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                            || Math.abs(mLastMotionY - y) > TOUCH_SLOP)
                    {
                        isMoved = true;
                        // Cancels the scheduled start, so a drag that begins before the timeout
                        // never triggers doStartLongPress.
                        removeCallbacks(mLongPressRunnable);
                    }

                    if (wantToCancel(x, y))
                    {
                        this.setText("取消录制");
                    }
                    else
                    {
                        this.setText("继续录制");
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i("LongPressButton", "-------------ACTION_UP-----------");

                // doEndLongPress is called even if the runnable never ran, so the receiver must
                // cope with an end that has no matching start.
                removeCallbacks(mLongPressRunnable);
                if (longPressOperation != null)
                {
                    longPressOperation.doEndLongPress();
                }
                break;
        }

        // Always passes the event on to Button, so ordinary click and pressed-state behaviour
        // still apply alongside the long-press logic.
        return super.onTouchEvent(event);
    }

    Runnable mLongPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i("LongPressButton", "mLongPressRunnable excuted");
            if (longPressOperation != null)
            {
                longPressOperation.doStartLongPress();
            }
            // Also fires any OnLongClickListener registered on the button, after the recording
            // callback has run.
            LongPressButton.this.performLongClick();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("", "------------onKeyDown------------------");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        Log.d("", "------------onKeyLongPress------------------");
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.d("", "------------onKeyUp------------------");
        return super.onKeyUp(keyCode, event);
    }

    public void setLongPressOperation(LongPressOperation longPressOperation)
    {
        this.longPressOperation = longPressOperation;
    }

    /**
     * Treats the touch as a cancel gesture when x leaves the button's width, or when y goes more
     * than DISTANCE_Y_CANCEL beyond the top or bottom. For a 100 px tall button, y = -60 cancels,
     * while y = 140 does not because it is still below 150.
     */
    private boolean wantToCancel(int x, int y)
    {
        if (x < 0 || x > getWidth())
        {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL)
        {
            return true;
        }
        return false;
    }
}
