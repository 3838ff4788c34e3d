/*
 * Clips the whole view, background included, to the largest circle centred in it, by clipping the
 * canvas in draw before the normal drawing.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView：图片和背景都裁剪为内切圆。
 */
public class CircularImageView extends ImageView {

	private final Path mPath = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		mPath.reset();
		// Radius is half the shorter side; e.g. 100 by 60 gives a circle of radius 30 centred at
		// (50, 30).
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn on the canvas after this
		// view.
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
