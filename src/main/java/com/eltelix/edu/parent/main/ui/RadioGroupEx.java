/*
 * Lays out radio buttons in wrapping rows. onMeasure walks the visible children, adding widths to
 * the current row, starts a new row when the next child would pass the available width, and sums
 * the row heights. onLayout repeats the same walk to place each child. Both passes must break rows
 * the same way, so a change to the wrap test in one needs the same change in the other. Child
 * margins count toward each child's width and height.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 自动换行的RadioGroup: 子控件从左到右排, 一行放不下时换到下一行
 */
public class RadioGroupEx extends RadioGroup {

    public RadioGroupEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width has no limit, so all children then go on a single row.
        boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec with no width used, as if it
            // were alone in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The cast relies on RadioGroup's LayoutParams, which extend MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps a child wider than the row on its own line instead of leaving an empty
            // row. With maxWidth 300 and widths 120, 120, 120, the third child gives 360 > 300 and
            // wraps, for a width of 240 and two rows.
            if (wrap && x > 0 && x + w > maxWidth) { // 换行
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the height of the last row, which the loop never closes.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as onMeasure, counted from the left padding as the start of each row.
            if (x > getPaddingLeft() && x + w > right) { // 换行
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // The child sits inside its margins at its measured size.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
