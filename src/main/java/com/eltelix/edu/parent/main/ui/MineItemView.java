/*
 * Builds a list row by inflating an icon-plus-label layout into itself. When created from XML, it
 * reads a title string resource and an image resource from custom attributes and applies them; the
 * other constructors keep whatever the layout defines.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.parent.R;

public class MineItemView extends RelativeLayout
{

    private TextView mTextView;

    private ImageView mImageView;

    public MineItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        iniView(context);
    }

    public MineItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniView(context);
        // Both ids come from the app's own attribute namespace with -1 as the default, and they
        // are passed straight to the views, so XML uses of this view are expected to set both
        // attributes.
        int mytitleID = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "mytitle", -1);
        int resourceid = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "resourceid", -1);
        mTextView.setText(mytitleID);
        mImageView.setImageResource(resourceid);
    }

    public MineItemView(Context context)
    {
        super(context);
        iniView(context);
    }

    /**
     * Must run before either field is used, since it fills mTextView and mImageView from the
     * inflated children.
     */
    private void iniView(Context context)
    {
        inflate(context, R.layout.mine_item_view, this);
        mImageView = (ImageView) findViewById(R.id.mine_iv_circle);
        mTextView = (TextView) findViewById(R.id.mine_text);
    }
}
