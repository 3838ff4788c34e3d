/*
 * Draws a vertical strip of 27 labels, A to Z then #, in equal slices of the view's height, and
 * maps a touch's y to the slice under it. selectIndex links the two: the touched letter is drawn
 * blue until the finger lifts or the gesture is cancelled.
 */
package com.dordetec.ssortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条（A-Z、#），按下或滑动时报告手指所在的字母，抬起时报告结束
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchAssortListener onTouch;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 当前选中的字母，-1为没有
	private int selectIndex = -1;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Height of one slice. For example, a height of 540 gives 20 px per slice and 14 px text,
		// and letter i sits on baseline 20*(i+0.8), so C sits at 56.
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(itemHeight * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selectIndex ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same slicing in reverse, clamped so a finger dragged above or below the strip still maps
		// to A or #. For example, y 110 of 540 gives 110/540*27 = 5.5, truncated to 5, which is F.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != selectIndex) {
				selectIndex = index;
				if (onTouch != null) {
					onTouch.onTouchAssortListener(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true on DOWN keeps the later MOVE and UP events coming to this view, and
			// the listener hears a letter only when the index changes.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
