/*
 * A DrawerLayout subclass that adds no behaviour and only passes the context and XML attributes
 * on.
 */
package com.eltelix.edu.parent.main.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class FoldingDrawerLayout extends DrawerLayout {

    public FoldingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
