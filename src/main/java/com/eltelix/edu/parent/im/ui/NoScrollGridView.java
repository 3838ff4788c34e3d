/*
 * Lets a grid inside a scrolling parent grow to the height of all its rows instead of scrolling
 * itself.
 */
package com.eltelix.edu.parent.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度按全部内容计算，放在ScrollView等可滚动布局中使用。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the parent's height spec with AT_MOST and the largest size a MeasureSpec can
		// carry, since its top two bits hold the mode, so every row is measured.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
