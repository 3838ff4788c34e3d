/*
 * Builds a row with a left label and a middle value, inflated from its own layout. From XML, the
 * left text comes from the mytitle attribute and the middle text from middle, both as string
 * resource ids. setMiddleText replaces the middle value at runtime.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

public class OpenclassScreeningView extends RelativeLayout
{

    private TextView mLeft, mMiddle;

    public OpenclassScreeningView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        iniView(context);
    }

    public OpenclassScreeningView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniView(context);
        // Shares the mytitle attribute name with MineItemView; a missing attribute yields -1,
        // which is handed to setText unchanged.
        int leftID = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "mytitle", -1);
        int middleID = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "middle", -1);
        mLeft.setText(leftID);
        mMiddle.setText(middleID);
    }

    public OpenclassScreeningView(Context context)
    {
        super(context);
        iniView(context);
    }

    private void iniView(Context context)
    {
        inflate(context, R.layout.openclass_screening_item_view, this);
        mLeft = (TextView) findViewById(R.id.openclass_screening_left);
        mMiddle = (TextView) findViewById(R.id.openclass_screening_middle);
    }

    /**
     * Depends on mMiddle, which every constructor fills through iniView before returning.
     */
    public void setMiddleText(String text)
    {
        mMiddle.setText(text);
    }
}
