/*
 * Draws a round download button whose look depends on mStatue: a ring with a text label when not
 * downloaded or done, and a ring plus a progress arc with the percent text while downloading.
 * setStatue and setProgress only store state and call invalidate, and onDraw reads both fields on
 * every paint. A progress value moves status 0 to 1 on its own, so callers need not set the
 * downloading state first.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 下载按钮: 未下载显示"下载", 下载中显示进度环和百分比, 下载完成显示"打开"
 */
public class DownloadProgress extends View {

    private int mStatue; // 0 未下载, 1 下载中, 2 已下载
    private int mProgress; // 0-100
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size 12sp and stroke width 2dp are turned into pixels once here; onDraw also uses
        // the stroke width to inset the ring.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void setStatue(int statue) {
        mStatue = statue;
        invalidate();
    }

    /**
     * 收到进度即表示正在下载
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (mStatue == 0) {
            mStatue = 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // Insetting by the stroke width keeps the whole ring inside the view, since half of a
        // stroke lies outside the oval's edge.
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mStatue == 2 ? Color.rgb(0x4C, 0xAF, 0x50) : Color.LTGRAY);
        canvas.drawOval(mOval, mPaint);
        String word;
        if (mStatue == 1) {
            mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            // The arc starts at -90 degrees, the top of the ring, and sweeps clockwise; progress
            // 25 gives 360 * 25 / 100 = 90 degrees, a quarter ring. The value is not clamped here,
            // so 0-100 is up to the caller.
            canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
            word = mProgress + "%";
        } else {
            word = mStatue == 2 ? "打开" : "下载";
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        // Subtracting half of descent + ascent centres the text vertically: ascent is negative, so
        // with ascent -11 and descent 3 the baseline sits 4 pixels below the middle.
        canvas.drawText(word, getWidth() / 2f, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
