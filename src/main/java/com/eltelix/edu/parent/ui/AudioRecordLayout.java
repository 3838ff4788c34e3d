/*
 * Draws a quadratic curve between the centres of two child views, the recording image and the
 * cancel image, in a gray or a white stroke depending on a flag set from outside.
 */
package com.eltelix.edu.parent.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelix.edu.parent.R;
import com.eltelix.edu.parent.homework.audiorecord.AudioRecordImageView;

public class AudioRecordLayout extends RelativeLayout {
    private static final String TAG = AudioRecordLayout.class.getSimpleName();
    private ImageView mIvCancel;
    private AudioRecordImageView mRecordImageView;
    /**
     * Centres of the recording view (start) and the cancel view (end) in this layout's
     * coordinates, recomputed on every layout pass.
     */
    private float startY, startX, endY, endX;
    private final Paint mGrayPaint = new Paint();
    private final Paint mWhitePaint = new Paint();
    private final Path mPath = new Path();
    /**
     * Guards path building, so the curve uses the positions from the first layout only. Later
     * layouts update the centre fields but leave mPath unchanged.
     */
    private boolean isFirst = true;
    /**
     * Chooses the stroke: true draws gray and false draws white. Setting it does not request a
     * redraw by itself.
     */
    private boolean isDrawLine;

    public AudioRecordLayout(Context context) {
        super(context);
        // When the layout is inflated from XML, its children are not attached yet at this point,
        // so these lookups can return null; onLayout repeats them.
        findViews();
        initPaint();
    }

    public AudioRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        initPaint();

    }

    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
    }

    private void initPaint() {
        mGrayPaint.setAntiAlias(true);
        mGrayPaint.setStyle(Paint.Style.STROKE);
        mGrayPaint.setStrokeWidth(2f);
        mGrayPaint.setColor(Color.GRAY);

        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(2f);
        mWhitePaint.setColor(Color.WHITE);
    }

    private void findViews() {
        mIvCancel = (ImageView) findViewById(R.id.ivCancel);
        mRecordImageView = (AudioRecordImageView) findViewById(R.id.ivRecording);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIvCancel == null) {
            mIvCancel = (ImageView) findViewById(R.id.ivCancel);
        }

        if (mRecordImageView == null) {
            mRecordImageView = (AudioRecordImageView) findViewById(R.id.ivRecording);

        }

        // Child bounds are ints, so each centre is truncated before it becomes a float: top 10 and
        // bottom 25 give 17.
        startY = (mRecordImageView.getTop() + mRecordImageView.getBottom()) / 2;
        startX = (mRecordImageView.getLeft() + mRecordImageView.getRight()) / 2;

        endY = (mIvCancel.getTop() + mIvCancel.getBottom()) / 2;
        endX = (mIvCancel.getLeft() + mIvCancel.getRight()) / 2;

        if (isFirst) {
            mPath.moveTo(startX, startY);
            // The control point sits at the horizontal midpoint at the start's height, which bows
            // the curve. For example, start (100, 400) and end (300, 100) give control (200, 400).
            mPath.quadTo((startX + endX) / 2, startY, endX, endY);
            isFirst = false;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        if (isDrawLine) {
            canvas.drawPath(mPath, mGrayPaint);
        } else {
            canvas.drawPath(mPath, mWhitePaint);
        }
    }
}
